/*
 * Validates a form field value as an IBAN offline and returns the failure causes it finds, which
 * are either none or exactly one. validateValue removes spaces and splits the value with a general
 * pattern into country letters, two check digits and the rest. It then looks the letters up in the
 * nested CountryCode enum and checks the total length against a per-country table and the whole
 * string against a per-country pattern. Only when both agree does it run the modulo-97 check over
 * the rearranged digits. A value that fails the general pattern yields FORMAT_IBAN, every later
 * failure yields INVALID_IBAN, and a blank value yields no cause.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause

/**
 * Holds no instance state; all lookups live in the companion, so repeated calls to validateValue
 * do not influence each other.
 */
internal class SCFormViewDataIBANValidatorImpl : SCFormViewDataIBANValidator {

    /**
     * Pure lookup helpers with no stored state beyond the one shared general pattern.
     */
    companion object {
        /**
         * Anchored at both ends, so the whole value must be two letters, two digits, then at least
         * one letter or digit; any other character, such as a dash or tab, makes it fail. Groups 1
         * to 3 are read by position in validateValue.
         */
        private val codeRegex = Regex(pattern = "^([A-Za-z]{2})(\\d{2})([A-Za-z\\d]+)$", option = RegexOption.IGNORE_CASE)

        /**
         * Returns the expected total length including the two country letters and two check
         * digits. For example, DE gives 22: 2 letters, 2 check digits and 18 more characters,
         * which matches the 8 plus 10 digits of the DE pattern.
         */
        private fun getLengthForLanguageCode(code: CountryCode): Int {
            // The value 32 stays for any code that no branch names. This when is a statement, so a
            // new enum constant compiles without a branch here and silently gets 32.
            var length = 32
            when(code) {
                // Codes are grouped by shared length. A code's length here and its pattern in
                // getRegexForLanguageCode must add up to the same count, or no value for that
                // country can pass both checks.
                CountryCode.AL,
                CountryCode.AZ,
                CountryCode.BJ,
                CountryCode.BY,
                CountryCode.CI,
                CountryCode.CY,
                CountryCode.DO,
                CountryCode.SV,
                CountryCode.GT,
                CountryCode.HN,
                CountryCode.HU,
                CountryCode.LB,
                CountryCode.ML,
                CountryCode.MA,
                CountryCode.NE,
                CountryCode.PL,
                CountryCode.SN,
                CountryCode.TG -> length = 28
                // For example, ES: 2+2+4+4+1+1+10 = 24.
                CountryCode.DZ,
                CountryCode.AD,
                CountryCode.VG,
                CountryCode.CZ,
                CountryCode.MD,
                CountryCode.PK,
                CountryCode.RO,
                CountryCode.SA,
                CountryCode.SK,
                CountryCode.ES,
                CountryCode.SE,
                CountryCode.TN -> length = 24
                // For example, PT: 2+2+4+4+11+2 = 25.
                CountryCode.AO,
                CountryCode.CV,
                CountryCode.GW,
                CountryCode.MZ,
                CountryCode.PT,
                CountryCode.ST -> length = 25
                // For example, AT: 2+2+5+11 = 20.
                CountryCode.AT,
                CountryCode.BA,
                CountryCode.EE,
                CountryCode.KZ,
                CountryCode.XK,
                CountryCode.LT,
                CountryCode.LU -> length = 20
                CountryCode.BH,
                CountryCode.BG,
                CountryCode.CR,
                CountryCode.GE,
                CountryCode.DE,
                CountryCode.IE,
                CountryCode.ME,
                CountryCode.RS -> length = 22
                // For example, BE: 2+2+3+7+2 = 16.
                CountryCode.BE,
                CountryCode.BI,
                CountryCode.AA -> length = 16
                CountryCode.BR,
                CountryCode.PS,
                CountryCode.QA,
                CountryCode.UA -> length = 29
                // For example, FR: 2+2+5+5+11+2 = 27, the same layout as the other codes in this
                // group that share its pattern.
                CountryCode.BF,
                CountryCode.CM,
                CountryCode.CF,
                CountryCode.TD,
                CountryCode.KM,
                CountryCode.CG,
                CountryCode.DJ,
                CountryCode.EG,
                CountryCode.GQ,
                CountryCode.FR,
                CountryCode.GF,
                CountryCode.PF,
                CountryCode.TF,
                CountryCode.GP,
                CountryCode.MQ,
                CountryCode.YT,
                CountryCode.NC,
                CountryCode.RE,
                CountryCode.BL,
                CountryCode.MF,
                CountryCode.PM,
                CountryCode.WF,
                CountryCode.GA,
                CountryCode.GR,
                CountryCode.IT,
                CountryCode.MG,
                CountryCode.MR,
                CountryCode.MC,
                CountryCode.SM -> length = 27
                // For example, CH: 2+2+5+12 = 21.
                CountryCode.HR,
                CountryCode.LV,
                CountryCode.LI,
                CountryCode.CH -> length = 21
                // For example, NL: 2+2+4+10 = 18.
                CountryCode.DK,
                CountryCode.FO,
                CountryCode.GL,
                CountryCode.FI,
                CountryCode.AX,
                CountryCode.NL -> length = 18
                CountryCode.GI,
                CountryCode.IQ,
                CountryCode.IL,
                CountryCode.TL,
                CountryCode.AE -> length = 23
                CountryCode.IS,
                CountryCode.IR,
                CountryCode.TR -> length = 26
                CountryCode.JO,
                CountryCode.KW,
                CountryCode.MU -> length = 30
                CountryCode.MK,
                CountryCode.SI -> length = 19
                CountryCode.MT,
                CountryCode.SC -> length = 31
                // These set 32 explicitly, which equals the starting value.
                CountryCode.NI,
                CountryCode.LC -> length = 32
                // NO is the shortest length at 15 (2+2+4+6+1). Because the length check runs
                // first, every string that reaches the checksum step has at least 15 characters.
                CountryCode.NO -> length = 15
                // GB has its own branch but the same 22 as the DE group, so either placement gives
                // the same result.
                CountryCode.GB -> length = 22
            }

            return length
        }

        /**
         * This when is an expression with no else, so Kotlin requires a branch for every
         * CountryCode constant and a new constant will not compile without one. A new Regex is
         * built on each call. Only whether a match exists is used; the groups are never read. The
         * patterns are case-sensitive.
         */
        private fun getRegexForLanguageCode(code: CountryCode): Regex {
            return when(code) {
                // For example, AL: 2+2+8+16 = 28, which agrees with the length table.
                CountryCode.AL -> Regex("^AL(\\d{2})(\\d{8})([A-Za-z0-9]{16})$")
                CountryCode.DZ -> Regex("^DZ(\\d{2})(\\d{20})$")
                CountryCode.AD -> Regex("^AD(\\d{2})(\\d{4})(\\d{4})([A-Za-z0-9]{12})$")
                CountryCode.AO -> Regex("^AO(\\d{2})(\\d{21})$")
                CountryCode.AT -> Regex("^AT(\\d{2})(\\d{5})(\\d{11})$")
                CountryCode.AZ -> Regex("^AZ(\\d{2})([A-Z]{4})([A-Za-z0-9]{20})$")
                CountryCode.BH -> Regex("^BH(\\d{2})([A-Z]{4})([A-Za-z0-9]{14})$")
                CountryCode.BE -> Regex("^BE(\\d{2})(\\d{3})(\\d{7})(\\d{2})$")
                CountryCode.BJ -> Regex("^BJ(\\d{2})([A-Z]{1}[0-9]{23})$")
                CountryCode.BA -> Regex("^BA(\\d{2})(\\d{3})(\\d{3})(\\d{8})(\\d{2})$")
                CountryCode.BR -> Regex("^BR(\\d{2})(\\d{8})(\\d{5})(\\d{10})([A-Z]{1})([A-Za-z0-9]{1})$")
                CountryCode.VG -> Regex("^VG(\\d{2})([A-Z]{4})(\\d{16})$")
                CountryCode.BG -> Regex("^BG(\\d{2})([A-Z]{4})(\\d{4})(\\d{2})([A-Za-z0-9]{8})$")
                CountryCode.BF -> Regex("^BF(\\d{2})(\\d{23})$")
                CountryCode.BI -> Regex("^BI(\\d{2})(\\d{12})$")
                CountryCode.BY -> Regex("^BY(\\d{2})([A-Za-z0-9]{4})(\\d{4})([A-Za-z0-9]{16})$")
                CountryCode.CM -> Regex("^CM(\\d{2})(\\d{23})$")
                CountryCode.CV -> Regex("^CV(\\d{2})(\\d{21})$")
                CountryCode.CF -> Regex("^CF(\\d{2})(\\d{5})(\\d{5})(\\d{11})(\\d{2})$")
                CountryCode.TD -> Regex("^TD(\\d{2})(\\d{5})(\\d{5})(\\d{11})(\\d{2})$")
                CountryCode.KM -> Regex("^KM(\\d{2})(\\d{5})(\\d{5})(\\d{11})(\\d{2})$")
                CountryCode.CG -> Regex("^CG(\\d{2})(\\d{5})(\\d{5})(\\d{11})(\\d{2})$")
                CountryCode.CR -> Regex("^CR(\\d{2})(\\d{4})(\\d{14})$")
                CountryCode.CI -> Regex("^CI(\\d{2})([A-Z]{1})(\\d{23})$")
                CountryCode.HR -> Regex("^HR(\\d{2})(\\d{7})(\\d{10})$")
                CountryCode.CY -> Regex("^CY(\\d{2})(\\d{3})(\\d{5})([A-Za-z0-9]{16})$")
                CountryCode.CZ -> Regex("^CZ(\\d{2})(\\d{4})(\\d{6})(\\d{10})$")
                CountryCode.DK -> Regex("^DK(\\d{2})(\\d{4})(\\d{9})(\\d{1})$")
                CountryCode.FO -> Regex("^FO(\\d{2})(\\d{4})(\\d{9})(\\d{1})$")
                CountryCode.GL -> Regex("^GL(\\d{2})(\\d{4})(\\d{9})(\\d{1})$")
                CountryCode.DJ -> Regex("^DJ(\\d{2})(\\d{5})(\\d{5})(\\d{11})(\\d{2})$")
                CountryCode.DO -> Regex("^DO(\\d{2})([A-Za-z0-9]{4})(\\d{20})$")
                CountryCode.EG -> Regex("^EG(\\d{2})(\\d{5})(\\d{5})(\\d{11})(\\d{2})$")
                CountryCode.SV -> Regex("^SV(\\d{2})([A-Za-z0-9]{4})(\\d{20})$")
                CountryCode.GQ -> Regex("^GQ(\\d{2})(\\d{5})(\\d{5})(\\d{11})(\\d{2})$")
                CountryCode.EE -> Regex("^EE(\\d{2})(\\d{2})(\\d{2})(\\d{11})(\\d{1})$")
                CountryCode.FI -> Regex("^FI(\\d{2})(\\d{6})(\\d{7})(\\d{1})$")
                CountryCode.AX -> Regex("^AX(\\d{2})(\\d{6})(\\d{7})(\\d{1})$")
                CountryCode.FR -> Regex("^FR(\\d{2})(\\d{5})(\\d{5})([A-Za-z0-9]{11})(\\d{2})$")
                CountryCode.GF -> Regex("^GF(\\d{2})(\\d{5})(\\d{5})([A-Za-z0-9]{11})(\\d{2})$")
                CountryCode.PF -> Regex("^PF(\\d{2})(\\d{5})(\\d{5})([A-Za-z0-9]{11})(\\d{2})$")
                CountryCode.TF -> Regex("^TF(\\d{2})(\\d{5})(\\d{5})([A-Za-z0-9]{11})(\\d{2})$")
                CountryCode.GP -> Regex("^GP(\\d{2})(\\d{5})(\\d{5})([A-Za-z0-9]{11})(\\d{2})$")
                CountryCode.MQ -> Regex("^MQ(\\d{2})(\\d{5})(\\d{5})([A-Za-z0-9]{11})(\\d{2})$")
                CountryCode.YT -> Regex("^YT(\\d{2})(\\d{5})(\\d{5})([A-Za-z0-9]{11})(\\d{2})$")
                CountryCode.NC -> Regex("^NC(\\d{2})(\\d{5})(\\d{5})([A-Za-z0-9]{11})(\\d{2})$")
                CountryCode.RE -> Regex("^RE(\\d{2})(\\d{5})(\\d{5})([A-Za-z0-9]{11})(\\d{2})$")
                CountryCode.BL -> Regex("^BL(\\d{2})(\\d{5})(\\d{5})([A-Za-z0-9]{11})(\\d{2})$")
                CountryCode.MF -> Regex("^MF(\\d{2})(\\d{5})(\\d{5})([A-Za-z0-9]{11})(\\d{2})$")
                CountryCode.PM -> Regex("^PM(\\d{2})(\\d{5})(\\d{5})([A-Za-z0-9]{11})(\\d{2})$")
                CountryCode.WF -> Regex("^WF(\\d{2})(\\d{5})(\\d{5})([A-Za-z0-9]{11})(\\d{2})$")
                CountryCode.GA -> Regex("^GA(\\d{2})(\\d{5})(\\d{5})(\\d{11})(\\d{2})$")
                CountryCode.GE -> Regex("^GE(\\d{2})([A-Z]{2})(\\d{16})$")
                CountryCode.DE -> Regex("^DE(\\d{2})(\\d{8})(\\d{10})$")
                CountryCode.GI -> Regex("^GI(\\d{2})([A-Z]{4})([A-Za-z0-9]{15})$")
                CountryCode.GR -> Regex("^GR(\\d{2})(\\d{3})(\\d{4})([A-Za-z0-9]{16})$")
                CountryCode.GT -> Regex("^GT(\\d{2})([A-Za-z0-9]{4})([A-Za-z0-9]{20})$")
                CountryCode.GW -> Regex("^GW(\\d{2})([A-Za-z0-9]{2}\\d{2})(\\d{4})(\\d{11})(\\d{2})$")
                CountryCode.HN -> Regex("^HN(\\d{2})([A-Za-z]{4})(\\d{20})$")
                CountryCode.HU -> Regex("^HU(\\d{2})(\\d{3})(\\d{4})(\\d{1})(\\d{15})(\\d{1})$")
                CountryCode.IS -> Regex("^IS(\\d{2})(\\d{4})(\\d{2})(\\d{6})(\\d{10})$")
                CountryCode.AA -> Regex("^AA(\\d{2})([A-Z0-9]{12})$")
                CountryCode.IR -> Regex("^IR(\\d{2})(\\d{22})$")
                CountryCode.IQ -> Regex("^IQ(\\d{2})([A-Za-z]{4})(\\d{3})(\\d{12})$")
                CountryCode.IE -> Regex("^IE(\\d{2})([A-Z]{4})(\\d{6})(\\d{8})$")
                CountryCode.IL -> Regex("^IL(\\d{2})(\\d{3})(\\d{3})(\\d{13})$")
                CountryCode.IT -> Regex("^IT(\\d{2})([A-Z]{1})(\\d{5})(\\d{5})([A-Za-z0-9]{12})$")
                CountryCode.JO -> Regex("^JO(\\d{2})([A-Z]{4})(\\d{4})([A-Za-z0-9]{18})$")
                CountryCode.KZ -> Regex("^KZ(\\d{2})(\\d{3})([A-Za-z0-9]{13})$")
                CountryCode.XK -> Regex("^XK(\\d{2})(\\d{4})(\\d{10})(\\d{2})$")
                CountryCode.KW -> Regex("^KW(\\d{2})([A-Z]{4})([A-Za-z0-9]{22})$")
                CountryCode.LV -> Regex("^LV(\\d{2})([A-Z]{4})([A-Za-z0-9]{13})$")
                CountryCode.LB -> Regex("^LB(\\d{2})(\\d{4})([A-Za-z0-9]{20})$")
                CountryCode.LI -> Regex("^LI(\\d{2})(\\d{5})([A-Za-z0-9]{12})$")
                CountryCode.LT -> Regex("^LT(\\d{2})(\\d{5})(\\d{11})$")
                CountryCode.LU -> Regex("^LU(\\d{2})(\\d{3})([A-Za-z0-9]{13})$")
                CountryCode.MK -> Regex("^MK(\\d{2})(\\d{3})([A-Za-z0-9]{10})(\\d{2})$")
                CountryCode.MG -> Regex("^MG(\\d{2})(\\d{23})$")
                CountryCode.ML -> Regex("^ML(\\d{2})([A-Z]{1})(\\d{23})$")
                CountryCode.MT -> Regex("^MT(\\d{2})([A-Z]{4})(\\d{5})([A-Za-z0-9]{18})$")
                CountryCode.MR -> Regex("^MR(\\d{2})(\\d{5})(\\d{5})(\\d{11})(\\d{2})$")
                // The pattern ends in three letters; 2+2+4+2+2+12+3+3 = 30 matches the MU length.
                CountryCode.MU -> Regex("^MU(\\d{2})([A-Z]{4})(\\d{2})(\\d{2})(\\d{12})(\\d{3})([A-Z]{3})$")
                CountryCode.MD -> Regex("^MD(\\d{2})([A-Za-z0-9]{20})$")
                CountryCode.MC -> Regex("^MC(\\d{2})(\\d{5})(\\d{5})([A-Za-z0-9]{11})(\\d{2})$")
                CountryCode.ME -> Regex("^ME(\\d{2})(\\d{3})(\\d{13})(\\d{2})$")
                CountryCode.MA -> Regex("^MA(\\d{2})(\\d{3})(\\d{5})(\\d{14})(\\d{2})$")
                CountryCode.MZ -> Regex("^MZ(\\d{2})(\\d{21})$")
                CountryCode.NL -> Regex("^NL(\\d{2})([A-Z]{4})(\\d{10})$")
                CountryCode.NI -> Regex("^NI(\\d{2})([A-Za-z]{4})(\\d{24})$")
                CountryCode.NE -> Regex("^NE(\\d{2})([A-Za-z]{2}\\d{3})(\\d{5})(\\d{12})(\\d{2})$")
                CountryCode.NO -> Regex("^NO(\\d{2})(\\d{4})(\\d{6})(\\d{1})$")
                CountryCode.PK -> Regex("^PK(\\d{2})([A-Z]{4})([A-Za-z0-9]{16})$")
                CountryCode.PS -> Regex("^PS(\\d{2})([A-Z]{4})([A-Za-z0-9]{21})$")
                // The last group allows 1 to 16 digits, but the earlier length check of 28 leaves
                // room for exactly 16 (2+2+8+16).
                CountryCode.PL -> Regex("^PL(\\d{2})(\\d{8})(\\d{1,16})$")
                CountryCode.PT -> Regex("^PT(\\d{2})(\\d{4})(\\d{4})(\\d{11})(\\d{2})$")
                CountryCode.QA -> Regex("^QA(\\d{2})([A-Z]{4})(\\d{4})([A-Za-z0-9]{17})$")
                CountryCode.RO -> Regex("^RO(\\d{2})([A-Z]{4})([A-Za-z0-9]{16})$")
                CountryCode.LC -> Regex("^LC(\\d{2})([A-Z]{4})([A-Za-z0-9]{24})$")
                CountryCode.SM -> Regex("^SM(\\d{2})([A-Z]{1})(\\d{5})(\\d{5})([A-Za-z0-9]{12})$")
                CountryCode.ST -> Regex("^ST(\\d{2})(\\d{8})(\\d{11})(\\d{2})$")
                CountryCode.SA -> Regex("^SA(\\d{2})(\\d{2})([A-Za-z0-9]{18})$")
                CountryCode.SN -> Regex("^SN(\\d{2})([A-Z]{1})(\\d{23})$")
                CountryCode.RS -> Regex("^RS(\\d{2})(\\d{3})(\\d{13})(\\d{2})$")
                CountryCode.SC -> Regex("^SC(\\d{2})([A-Z]{4})(\\d{2})(\\d{2})(\\d{16})([A-Z]{3})$")
                CountryCode.SK -> Regex("^SK(\\d{2})(\\d{4})(\\d{6})(\\d{10})$")
                CountryCode.SI -> Regex("^SI(\\d{2})(\\d{5})(\\d{8})(\\d{2})$")
                CountryCode.ES -> Regex("^ES(\\d{2})(\\d{4})(\\d{4})(\\d{1})(\\d{1})(\\d{10})$")
                CountryCode.SE -> Regex("^SE(\\d{2})(\\d{3})(\\d{16})(\\d{1})$")
                CountryCode.CH -> Regex("^CH(\\d{2})(\\d{5})([A-Za-z0-9]{12})$")
                CountryCode.TL -> Regex("^TL(\\d{2})(\\d{3})(\\d{14})(\\d{2})$")
                CountryCode.TG -> Regex("^TG(\\d{2})([A-Za-z]{2}\\d{3})(\\d{5})(\\d{12})(\\d{2})$")
                CountryCode.TN -> Regex("^TN(\\d{2})(\\d{2})(\\d{3})(\\d{13})(\\d{2})$")
                CountryCode.TR -> Regex("^TR(\\d{2})(\\d{5})(\\d{1})([A-Za-z0-9]{16})$")
                CountryCode.UA -> Regex("^UA(\\d{2})(\\d{6})([A-Za-z0-9]{19})$")
                CountryCode.AE -> Regex("^AE(\\d{2})(\\d{3})(\\d{16})$")
                // The length is fixed at 22 before this runs, so the 2+2+4+6+8 characters here
                // cover the whole string.
                CountryCode.GB -> Regex("^GB(\\d{2})([A-Z]{4})(\\d{6})(\\d{8})")
            }
        }
    }

    /**
     * The set of accepted country prefixes. A prefix that is not listed makes findValue return
     * null, which leads to INVALID_IBAN. Constant names are used both to match the input and to
     * rebuild the string that is checked, so each must stay the two-letter prefix itself.
     */
    enum class CountryCode {
        AL, DZ, AD, AO, AT, AZ, BH, BE, BJ, BA,
        BR, VG, BG, BF, BI, BY, CM, CV, CF, TD,
        KM, CG, CR, CI, HR, CY, CZ, DK, FO, GL,
        DJ, DO, EG, SV, GQ, EE, FI, AX, FR, GF,
        PF, TF, GP, MQ, YT, NC, RE, BL, MF, PM,
        WF, GA, GE, DE, GI, GR, GT, GW, HN, HU,
        IS, AA, IR, IQ, IE, IL, IT, JO, KZ, XK,
        KW, LV, LB, LI, LT, LU, MK, MG, ML, MT,
        MR, MU, MD, MC, ME, MA, MZ, NL, NI, NE,
        NO, PK, PS, PL, PT, QA, RO, LC, SM, ST,
        SA, SN, RS, SC, SK, SI, ES, SE, CH, TL,
        TG, TN, TR, UA, AE, GB;

        companion object {
            /**
             * Compares each constant's name with the uppercased input, so "de" finds DE. Returns
             * null when nothing matches. values() is scanned in full on each call.
             */
            fun findValue(countryCode: String): CountryCode? {
                // uppercase() makes lowercase input prefixes match the upper-case constant names.
                return CountryCode.values().firstOrNull { it.name == countryCode.uppercase() }
            }
        }
    }

    override fun validateValue(value: String): List<SCFormOfflineValidationFailureCause> {
        // An empty or whitespace-only value reports no failure at all, not FORMAT_IBAN.
        if (value.isBlank()) return emptyList()

        val out = mutableListOf<SCFormOfflineValidationFailureCause>()
        // Only the space character is removed. Tabs or line breaks stay in the value and fail
        // codeRegex, giving FORMAT_IBAN.
        val valueWithoutSpaces = value.replace(" ", "")
        // With both anchors, containsMatchIn succeeds only when the whole string matches. find
        // then returns a result, so the elvis branch at the end of this block is not reached for a
        // string that passed here.
        if(codeRegex.containsMatchIn(valueWithoutSpaces)) {
            codeRegex.find(valueWithoutSpaces)?.let {
                // groups counts the whole match plus the three capture groups, so a match of
                // codeRegex gives a size of 4.
                if(it.groups.size == 4) {
                    // None of the three groups is optional, so each is present on any match.
                    val languageCodeFromIban = it.groups[1]!!.value
                    val checkSumFromIban = it.groups[2]!!.value
                    val restOfCodeFromIban = it.groups[3]!!.value
                    // An unknown prefix gives null here and adds INVALID_IBAN through the trailing
                    // elvis.
                    CountryCode.findValue(languageCodeFromIban)?.let { countryCodes ->
                        // Check if the length ok
                        if(getLengthForLanguageCode(countryCodes) == valueWithoutSpaces.length) {
                            // Use the language code specific regex for the rest part
                            val codeWithoutCheckSum = "${countryCodes.name}$checkSumFromIban$restOfCodeFromIban"
                            val countryCodeRegex = getRegexForLanguageCode(countryCodes)
                            // Each branch that fails adds exactly one cause, so the list ends with
                            // at most one entry.
                            if(countryCodeRegex.containsMatchIn(codeWithoutCheckSum)) {
                                // Calculate check sum
                                val ibanWithoutCountryCode = "$restOfCodeFromIban${countryCodes.name}$checkSumFromIban"
                                // Letters become two-digit numbers, A = 10 through Z = 35, so "DE"
                                // becomes "1314". The string is uppercased first, so lowercase
                                // letters in the account part are replaced as well.
                                val ibanWithAlphabetToNumberConverted = ibanWithoutCountryCode.uppercase().replace("[A-Z]".toRegex()) { (it.value[0].code - 'A'.code + 10).toString() }
                                // The converted number is too long for an Int, so the remainder is
                                // built piece by piece. The code starts from the first two digits,
                                // then repeatedly appends up to 7 more digits to the running
                                // remainder and takes it modulo 97. Each parsed value is at most 9
                                // digits, well under Int's limit. For example,
                                // 370400440532013000131489 goes: 37, then 370400440 mod 97 = 23,
                                // then 235320130 mod 97 = 70, then 700013148 mod 97 = 38, then 389
                                // mod 97 = 1.
                                val checkSumCalculated = ibanWithAlphabetToNumberConverted.slice(0..1).toInt().let { currentSum ->
                                    (2 until ibanWithAlphabetToNumberConverted.length step 7).fold(currentSum) { acc, it ->
                                        "$acc${ibanWithAlphabetToNumberConverted.substring(it, minOf(it.plus(7), ibanWithAlphabetToNumberConverted.length))}".toInt(10).rem(97)
                                    }
                                }
                                // Check the result. A valid IBAN yields a remainder of 1 modulo 97
                                if(checkSumCalculated != 1) out.add(SCFormOfflineValidationFailureCause.INVALID_IBAN) else Unit
                            }
                            else out.add(SCFormOfflineValidationFailureCause.INVALID_IBAN)
                        } else out.add(SCFormOfflineValidationFailureCause.INVALID_IBAN)
                    } ?: out.add(SCFormOfflineValidationFailureCause.INVALID_IBAN)
                } else out.add(SCFormOfflineValidationFailureCause.INVALID_IBAN)
            } ?: out.add(SCFormOfflineValidationFailureCause.INVALID_IBAN)
        } else out.add(SCFormOfflineValidationFailureCause.FORMAT_IBAN)

        // Returns a read-only copy holding zero or one cause.
        return out.toList()
    }
}
