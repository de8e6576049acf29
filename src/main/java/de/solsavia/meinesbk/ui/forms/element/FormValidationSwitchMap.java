/*
 * Holds eight public int tables, each indexed by an enum ordinal(), that map form validation
 * outcomes to small case numbers: one covers offline failure causes, seven cover online validation
 * results. All entries are written once by the static block during class initialization, and any
 * index never written stays 0, which sets an unmapped constant apart from a mapped one. The same
 * number stands for different constants in different tables, so each table must be read with its
 * own numbering.
 */
package de.solsavia.meinesbk.ui.forms.element;

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause;
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationResult;

public final class FormValidationSwitchMap {
    /**
     * Offline causes are numbered 1 to 32 in the order written below, grouped as empty, formats,
     * IBAN and bank details, dates, birthday, lengths, numeric lengths, file checks, and integer
     * sign or fraction; the numbering is independent of the enum's own ordinal order.
     */
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause = new int[SCFormOfflineValidationFailureCause.values().length];
    /**
     * Online results: CODE_EMPTY 1, CODE_TOO_SHORT 2, CODE_TOO_LONG 3, CODE_REQUIRED_ERROR 4.
     */
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult;
    /**
     * Maps only CODE_INVALID, to 1.
     */
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$;
    /**
     * CODE_INVALID 1, CODE_TOO_SHORT 2, CODE_TOO_LONG 3; CODE_EMPTY reads 0 here although it is 1
     * in the first online table.
     */
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$;
    /**
     * CODE_INVALID 1 and CODE_TOO_SHORT 2; CODE_TOO_LONG is absent and reads 0.
     */
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$$;
    /**
     * This table and the two after it each map only CODE_INVALID, to 1; they are separate arrays
     * with equal contents.
     */
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$$$;
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$$$$;
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$$$$$;

    static {
        // The offline table was allocated at its declaration, so entries go straight in; each
        // cause is written exactly once, so no later entry overwrites an earlier number.
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.EMPTY.ordinal()] = 1;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FORMAT_ZIP.ordinal()] = 2;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FORMAT_INTEGER.ordinal()] = 3;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FORMAT_NUMERIC.ordinal()] = 4;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FORMAT_URL.ordinal()] = 5;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FORMAT_TELEPHONE.ordinal()] = 6;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FORMAT_EMAIL.ordinal()] = 7;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FORMAT_DATE.ordinal()] = 8;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FORMAT_MONTH_YEAR.ordinal()] = 9;
        // IBAN and bank-detail causes take 10 to 15 here, while BankDetailsValidationSwitchMap
        // numbers them differently, for example IBAN empty is 13 here but 1 there.
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FORMAT_IBAN.ordinal()] = 10;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.INVALID_IBAN.ordinal()] = 11;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FORMAT_BANK_DETAILS.ordinal()] = 12;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.BANK_DETAILS_IBAN_EMPTY.ordinal()] = 13;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.BANK_DETAILS_NAME_EMPTY.ordinal()] = 14;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.BANK_DETAILS_FIRSTNAME_EMPTY.ordinal()] = 15;
        // Date and birthday checks take 16 to 20.
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.DATE_PAST.ordinal()] = 16;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.DATE_FUTURE.ordinal()] = 17;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.DATE_IS_NOT_A_WORKING_DAY.ordinal()] = 18;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.BIRTHDAY_FUTURE.ordinal()] = 19;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.BIRTHDAY_TOO_OLD.ordinal()] = 20;
        // Text-length and numeric-length limits take 21 to 24.
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.LENGTH_TOO_SHORT.ordinal()] = 21;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.LENGTH_TOO_LONG.ordinal()] = 22;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.NUMERIC_TOO_SHORT.ordinal()] = 23;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.NUMERIC_TOO_LONG.ordinal()] = 24;
        // File checks take 25 to 30, and integer sign and fraction checks close the table at 31
        // and 32.
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FILE_SIZE_TOO_SMALL.ordinal()] = 25;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FILE_SIZE_TOO_LARGE.ordinal()] = 26;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FILE_NAME_INVALID.ordinal()] = 27;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FILE_ENCRYPTED.ordinal()] = 28;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FILE_SIGNED.ordinal()] = 29;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FILE_INVALID_MEDIA_TYPE.ordinal()] = 30;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.INTEGER_NEGATIVE.ordinal()] = 31;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.INTEGER_FLOAT.ordinal()] = 32;
        // The first online table is allocated here, inside the static block, and must exist before
        // the entries below write into it; values().length sizing makes every ordinal a valid
        // index.
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult = new int[SCFormOnlineValidationResult.values().length];
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult[SCFormOnlineValidationResult.CODE_EMPTY.ordinal()] = 1;
        // Kept in a local so later tables index with the same constant; CODE_TOO_SHORT gets 2 both
        // here and in the third and fourth online tables.
        SCFormOnlineValidationResult codeTooShort = SCFormOnlineValidationResult.CODE_TOO_SHORT;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult[codeTooShort.ordinal()] = 2;
        // Likewise CODE_TOO_LONG gets 3 here and 3 in the third online table.
        SCFormOnlineValidationResult codeTooLong = SCFormOnlineValidationResult.CODE_TOO_LONG;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult[codeTooLong.ordinal()] = 3;
        // CODE_REQUIRED_ERROR is mapped only in this table, to 4.
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult[SCFormOnlineValidationResult.CODE_REQUIRED_ERROR.ordinal()] = 4;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$ = new int[SCFormOnlineValidationResult.values().length];
        // CODE_INVALID, held once in a local, is 1 in each of the six remaining online tables and
        // absent from the first, where 1 belongs to CODE_EMPTY.
        SCFormOnlineValidationResult codeInvalid = SCFormOnlineValidationResult.CODE_INVALID;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$[codeInvalid.ordinal()] = 1;
        // Example: in this table CODE_TOO_LONG's ordinal index reads 3, while CODE_EMPTY's reads
        // 0.
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$ = new int[SCFormOnlineValidationResult.values().length];
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$[codeInvalid.ordinal()] = 1;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$[codeTooShort.ordinal()] = 2;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$[codeTooLong.ordinal()] = 3;
        // Drops CODE_TOO_LONG compared with the previous table, so that constant reads 0 here.
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$$ = new int[SCFormOnlineValidationResult.values().length];
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$$[codeInvalid.ordinal()] = 1;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$$[codeTooShort.ordinal()] = 2;
        // The last three tables are each allocated and then given their single CODE_INVALID entry
        // in turn; each allocation must come before its write.
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$$$ = new int[SCFormOnlineValidationResult.values().length];
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$$$[codeInvalid.ordinal()] = 1;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$$$$ = new int[SCFormOnlineValidationResult.values().length];
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$$$$[codeInvalid.ordinal()] = 1;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$$$$$ = new int[SCFormOnlineValidationResult.values().length];
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult$$$$$$[codeInvalid.ordinal()] = 1;
    }
}
