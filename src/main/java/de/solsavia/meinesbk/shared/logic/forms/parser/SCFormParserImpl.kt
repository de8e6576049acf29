/*
 * Turns a form description received as JSON text into an SCAPIForm model, and turns a filled-in
 * SCForm back into a flat JsonObject for sending. Parsing runs top-down: parse decodes the text,
 * jsonToForm walks the root renderables as pages, getInputPageFromJson walks each page's
 * renderables, and getFormElementsFromJson maps each element by its type string, recursing into
 * GridRow rows. Hidden elements never become elements; their values travel upward as metadata
 * through the two private response classes and are collected on the form. One element, page or
 * page type that cannot be mapped makes the whole form null, and exceptions thrown on the way are
 * caught in parse. convert reads only the given form and user data and does not depend on parsing.
 */
package de.solsavia.meinesbk.shared.logic.forms.parser

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIAutoCompleteType
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIForm
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElement
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementAreaInputText
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementBankDetailsInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementCheckBoxInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementDateInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementFamilyMembersInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementFileUploadInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementHeadline
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementHtml
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementInputText
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementList
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementListStyle
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementOption
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementRadioButtonInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementSelectInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementText
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementValidatorConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElementHint
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputPage
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormMetaData
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormPage
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormSummaryPage
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCMIMEType
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataCheckBoxInput
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUpload
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataHeadline
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataHtml
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataList
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataText
import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverAction
import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCForm
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.user.SCUserData
import de.solsavia.meinesbk.shared.extensions.getArray
import de.solsavia.meinesbk.shared.extensions.getArrayOrNull
import de.solsavia.meinesbk.shared.extensions.getObjectOrNull
import de.solsavia.meinesbk.shared.extensions.getPrimitive
import de.solsavia.meinesbk.shared.extensions.getPrimitiveOrNull
import de.solsavia.meinesbk.shared.extensions.toJsonObject
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.helper.SCHTMLWrapper

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Parses a [String] to an object of [SCAPIForm] and converts an [SCForm] to a [JsonObject].
 *
 * @constructor Builds an instance
 */
public class SCFormParserImpl(private val htmlWrapper: SCHTMLWrapper) : SCFormParser {
    /**
     * JSON keys and type values the parser reads or writes. The type values are compared exactly,
     * case included, with each renderable's type string in getFormElementsFromJson and jsonToForm.
     */
    companion object {
        private const val TAG = "SCFormParserImpl"

        /**
         * jsonToForm accepts only these two page types; any other page type, or a page with no
         * type, makes the whole form null.
         */
        private const val VALUE_JSON_TYPE_PAGE = "Page"
        private const val VALUE_JSON_TYPE_SUMMARY_PAGE = "SummaryPage"
        private const val VALUE_JSON_TYPE_TEXT = "Text"
        /**
         * A Hidden renderable yields a metadata entry instead of a visible element.
         */
        private const val VALUE_JSON_TYPE_HIDDEN = "Hidden"
        private const val VALUE_JSON_TYPE_LIST = "List"

        private const val KEY_JSON_FORM_NAME = "formName"
        private const val KEY_JSON_LABEL = "label"
        /**
         * These session keys are written only by convert, filled from SCUserData; parsing never
         * reads them.
         */
        private const val KEY_JSON_SERVER_SESSION = "trlssess"
        private const val KEY_JSON_USER_SESSION = "feTypoUser"
        private const val KEY_JSON_SESSION_PERSISTENCE = "sbkCookiePersistence"
        /**
         * Nested object inside properties whose value entry, when present, wins over the element's
         * top-level defaultValue.
         */
        private const val KEY_JSON_OGS = "ogs"
        private const val KEY_JSON_VALUE = "value"
        private const val KEY_JSON_TYPE = "type"
        private const val KEY_JSON_RENDERABLES = "renderables"
        private const val KEY_JSON_PROPERTIES = "properties"

        /**
         * Read from the form root. It is false when missing or not a boolean, and it is handed to
         * every input page and on to family-member elements.
         */
        private const val KEY_JSON_IS_TWO_FACTOR_AUTHORIZED = "is2FA"

        private const val KEY_JSON_TEXT = "text"
        private const val KEY_JSON_LINK_TEXT = "linkText"
        private const val KEY_JSON_LINK_REFERENCE = "pageLink"

        private const val KEY_JSON_PREPEND_OPTION_LABEL = "prependOptionLabel"

        private const val KEY_JSON_OPTIONS = "options"

        private const val KEY_JSON_STYLE = "style"

        /**
         * renderingOptions is read at three levels: button labels on pages, the enabled flag on
         * elements and the survey link on the form root.
         */
        private const val KEY_JSON_RENDER_OPTIONS = "renderingOptions"
        private const val KEY_JSON_PREVIOUD_BUTTON_LABEL = "previousButtonLabel"
        private const val KEY_JSON_NEXT_BUTTON_LABEL = "nextButtonLabel"

        /**
         * Element types handled by getFormElementsFromJson together with Text, Hidden and List
         * above; any type string not in this set is logged and rejected.
         */
        private const val VALUE_JSON_TYPE_STATIC_TEXT = "StaticText"
        private const val VALUE_JSON_TYPE_GRID_ROW = "GridRow"
        private const val VALUE_JSON_TYPE_HEADLINE = "Heading"
        private const val VALUE_JSON_TYPE_TEXTAREA = "Textarea"
        private const val VALUE_JSON_TYPE_TELEPHONE = "TelephoneNumberSBKAPI"
        private const val VALUE_JSON_TYPE_RADIOBUTTON = "RadioButton"
        private const val VALUE_JSON_TYPE_DATE = "DatePickerMMS"
        private const val VALUE_JSON_TYPE_BANK_DETAILS = "BankDetailsMMS"
        private const val VALUE_JSON_TYPE_SINGLE_SELECT = "SingleSelect"
        private const val VALUE_JSON_TYPE_MULTI_CHECKBOX = "MultiCheckbox"
        private const val VALUE_JSON_TYPE_FAMILY_MEMBERS = "ForFamilyMembersMMS"
        private const val VALUE_JSON_TYPE_HTML = "Html"
        private const val VALUE_JSON_TYPE_UPLOAD = "ImageUpload"

        private const val KEY_JSON_IDENTIFIER = "identifier"
        private const val KEY_JSON_DESCRIPTION = "elementDescription"
        private const val KEY_JSON_CENTER_SERVICE = "centerservice"
        private const val KEY_JSON_READONLY = "readonly"

        /**
         * Hint keys are read from properties; a hint object with none of them still yields a hint
         * made of three empty strings.
         */
        private const val KEY_JSON_HINT = "elementHintObject"
        private const val KEY_JSON_HINT_TITLE = "title"
        private const val KEY_JSON_HINT_MESSAGE = "message"
        private const val KEY_JSON_HINT_IMAGE = "image"

        private const val KEY_JSON_DEFAULT_VALUE = "defaultValue"

        /**
         * Variant keys are the first of two sources for an element dependency and are tried before
         * the data-field attributes.
         */
        private const val KEY_JSON_VARIANTS = "variants"
        private const val KEY_JSON_VARIANTS_FIELD = "variantFormField"
        private const val KEY_JSON_VARIANTS_VALUE = "variantValue"
        private const val KEY_JSON_VARIANTS_OPERATOR = "variantOperator"

        /**
         * The additional attributes object supplies the second dependency source as well as
         * placeholder, autocomplete and the required marker.
         */
        private const val KEY_JSON_ADDITIONAL_ATTRIBUTES = "fluidAdditionalAttributes"
        private const val KEY_JSON_DATA_FIELD_DEPENDENCY = "data-field-dependency"
        private const val KEY_JSON_DATA_FIELD_VALUE = "data-field-value"
        private const val KEY_JSON_DATA_FIELD_ACTION = "data-field-action"
        private const val KEY_JSON_REQUIRED = "required"

        private const val KEY_JSON_PREFILL = "prefill"
        private const val KEY_JSON_AUTO_COMPLETE = "autocomplete"

        private const val KEY_JSON_PLACEHOLDER = "placeholder"

        private const val KEY_JSON_MULTIPLE = "multiple"
        private const val KEY_JSON_MIME_TYPES = "allowedMimeTypes"

        private const val KEY_JSON_HTML = "html"
        private const val KEY_JSON_ENTRIES = "entries"

        private const val KEY_JSON_ENABLED = "enabled"

        private const val KEY_JSON_FINISHERS = "finishers"

        private const val KEY_JSON_VALIDATORS = "validators"

        private const val VALUE_JSON_FINISHER_SBK = "Sbk"

        /**
         * Read from the element JSON itself, not from its properties, and only for family-member
         * elements.
         */
        private const val KEY_JSON_SHOW_2FA_HINT = "show2FAHint"

        private const val KEY_JSON_SURVEY_LINK = "surveyLink"
    }

    /**
     * Result of mapping one renderable. elements holds what is shown and metaData holds hidden
     * values: a Hidden element fills only metaData, a GridRow returns both lists (possibly empty)
     * and every other type fills only elements.
     */
    private class InputElementResponse(
        val elements: List<SCAPIFormElement>?,
        val metaData: List<SCAPIFormMetaData>?,
    )

    /**
     * Pairs a parsed input page with the hidden values found on it; metaData is null when the page
     * had none.
     */
    private class InputPageResponse(
        val page: SCAPIFormInputPage,
        val metaData: List<SCAPIFormMetaData>?,
    )

    /**
     * Maps one renderable to elements or metadata. Values shared by all types (identifier, hint,
     * value, dependency, required, enabled, validators) are computed first, then the when picks
     * the type-specific model. It returns null when the type is unknown or a required
     * type-specific attribute is missing, and both callers treat that null as fatal for the page
     * and thus for the whole form.
     */
    private fun getFormElementsFromJson(formIdentifier: String, is2FA: Boolean, json: JsonObject): InputElementResponse? {
        /**
         * A missing identifier, label or type becomes an empty string; an empty type matches no
         * branch and ends in the unknown-type error.
         */
        val identifier = json.getPrimitiveOrNull(KEY_JSON_IDENTIFIER)?.content ?: ""
        val label = json.getPrimitiveOrNull(KEY_JSON_LABEL)?.content ?: ""
        val type = json.getPrimitiveOrNull(KEY_JSON_TYPE)?.content ?: ""

        SCLog.d(TAG, "getFormElementsFromJson: id: $identifier type: $type")

        /**
         * properties may be absent; then readonly falls back to false, description, centerService,
         * hint and the dependency to null, and value to defaultValue. value prefers
         * properties.ogs.value, e.g. ogs value "x" with defaultValue "y" gives "x", and takes
         * defaultValue only when that entry is missing or a JSON null.
         */
        val properties = json.getObjectOrNull(KEY_JSON_PROPERTIES)

        // hint
        var hint: SCAPIFormInputElementHint? = null
        /**
         * A hint exists only when properties contain a hint object; each missing part of it
         * becomes an empty string rather than null.
         */
        properties?.getObjectOrNull(KEY_JSON_HINT)?.let { hintObject ->
            val title = hintObject.getPrimitiveOrNull(KEY_JSON_HINT_TITLE)?.contentOrNull ?: ""
            val message = hintObject.getPrimitiveOrNull(KEY_JSON_HINT_MESSAGE)?.contentOrNull ?: ""
            val image = hintObject.getPrimitiveOrNull(KEY_JSON_HINT_IMAGE)?.contentOrNull ?: ""
            hint = SCAPIFormInputElementHint(title, message, image)
        } ?: run { hint = null }

        // description
        val description: String? = properties?.getPrimitiveOrNull(KEY_JSON_DESCRIPTION)?.contentOrNull

        // center service
        val centerService = properties?.getObjectOrNull(KEY_JSON_CENTER_SERVICE)

        // default value
        val defaultValue = json.getPrimitiveOrNull(KEY_JSON_DEFAULT_VALUE)?.contentOrNull

        // readonly
        val readonly = properties?.takeIf { it.containsKey(KEY_JSON_READONLY) }?.getPrimitiveOrNull(KEY_JSON_READONLY)?.boolean ?: false

        // value
        val value = properties
            ?.takeIf { it.containsKey(KEY_JSON_OGS) }
            ?.getObjectOrNull(KEY_JSON_OGS)
            ?.getPrimitiveOrNull(KEY_JSON_VALUE)
            ?.contentOrNull
            ?: defaultValue

        // additional attributes
        val additionalAttributes = properties?.getObjectOrNull(KEY_JSON_ADDITIONAL_ATTRIBUTES)

        // variants
        val variants = properties?.getObjectOrNull(KEY_JSON_VARIANTS)

        // dependency
        val dependencyField: String?
        val dependencyValue: String?
        val dependencyAction: SCFormElementDependencyObserverAction?
        if (variants != null) {
            // Variants win: when a variants object exists, data-field attributes are not consulted
            // for the dependency even if they are present.
            dependencyField = variants.getPrimitiveOrNull(KEY_JSON_VARIANTS_FIELD)?.contentOrNull
            dependencyValue = variants.getPrimitiveOrNull(KEY_JSON_VARIANTS_VALUE)?.contentOrNull
            // Operator string to action, e.g. "==" gives SHOW_IF_REFERRER_EQUALS and ">=" the
            // greater-or-equal action; any other operator is logged and leaves the action null, so
            // no dependency is configured.
            dependencyAction = variants.getPrimitiveOrNull(KEY_JSON_VARIANTS_OPERATOR)?.contentOrNull?.let {
                when (it) {
                    ">=" -> SCFormElementDependencyObserverAction.SHOW_IF_REFERRER_IS_GREATER_OR_EQUALS
                    "==" -> SCFormElementDependencyObserverAction.SHOW_IF_REFERRER_EQUALS
                    "<=" -> SCFormElementDependencyObserverAction.SHOW_IF_REFERRER_IS_LESS_OR_EQUALS
                    else -> {
                        SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) has an unknown variants operator")
                        null
                    }
                }
            }
        } else if (additionalAttributes != null) {
            // Reached only without variants; here the action is an integer code instead of an
            // operator string.
            dependencyField = additionalAttributes.getPrimitiveOrNull(KEY_JSON_DATA_FIELD_DEPENDENCY)?.contentOrNull
            dependencyValue = additionalAttributes.getPrimitiveOrNull(KEY_JSON_DATA_FIELD_VALUE)?.contentOrNull
            // Code 2 maps to REQUIRED_IF_REFERRER_EQUALS, while 4 is logged and gives null;
            // content that is not an integer makes intOrNull null and skips the mapping without
            // any log entry.
            dependencyAction = additionalAttributes.getPrimitiveOrNull(KEY_JSON_DATA_FIELD_ACTION)?.intOrNull?.let {
                when (it) {
                    1 -> SCFormElementDependencyObserverAction.SHOW_IF_REFERRER_EQUALS
                    2 -> SCFormElementDependencyObserverAction.REQUIRED_IF_REFERRER_EQUALS
                    3 -> SCFormElementDependencyObserverAction.OPTIONAL_IF_REFERRER_EQUALS
                    else -> {
                        SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) has an unknown data field action")
                        null
                    }
                }
            }
        } else {
            // Neither source exists, so the element gets no dependency at all.
            dependencyField = null
            dependencyValue = null
            dependencyAction = null
        }

        // is required
        val required =
            additionalAttributes?.containsKey(KEY_JSON_REQUIRED) ?: run {
                // required depends only on whether the required key exists in the additional
                // attributes, not on its value, so "required": false still gives true; without
                // additional attributes it is false.
                false
            }

        // dependency configuration
        val dependencyConfiguration =
            dependencyAction?.let {
                // A configuration needs the action plus both field and value; if either string is
                // missing the dependency is dropped without a log entry.
                if (dependencyField != null && dependencyValue != null) {
                    SCFormElementDependencyObserverConfiguration(dependencyField, dependencyValue, it)
                } else {
                    null
                }
            } ?: run { null }

        // enabled
        val renderingOptions = json.getObjectOrNull(KEY_JSON_RENDER_OPTIONS)
        /**
         * Elements are enabled unless renderingOptions.enabled is a JSON false; a missing or
         * non-boolean value counts as true.
         */
        val enabled = renderingOptions?.getPrimitiveOrNull(KEY_JSON_ENABLED)?.booleanOrNull ?: true

        // validators
        val validators =
            json.getArrayOrNull(KEY_JSON_VALIDATORS)?.mapNotNull {
                // Validators without an identifier are logged and dropped by mapNotNull; a
                // validator entry that is not an object makes jsonObject throw, which parse turns
                // into a null form.
                it.jsonObject.getValidatorForJson()
            } ?: emptyList()

        /**
         * The when both picks the model and is the return value. Branches with return null leave
         * the function at once, while the Upload and List branches yield null as the when value,
         * with the same result for the caller.
         */
        return when (type) {
            // A hidden value comes from defaultValue only, not from the ogs value, and the
            // metadata entry keeps the element's label next to its identifier.
            VALUE_JSON_TYPE_HIDDEN -> {
                // hidden elements are only sent back as meta data
                defaultValue?.let { hiddenValue ->
                    InputElementResponse(null, listOf(SCAPIFormMetaData(identifier, label, hiddenValue)))
                } ?: run {
                    SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) from type ($type) has no value")
                    return null
                }
            }
            VALUE_JSON_TYPE_HEADLINE -> {
                // The headline style defaults to 6 when it is missing or not an integer.
                val styles = properties?.getPrimitiveOrNull(KEY_JSON_STYLE)?.intOrNull ?: 6
                InputElementResponse(listOf(SCAPIFormElementHeadline(label, styles, identifier, centerService, enabled, required, readonly, dependencyConfiguration)), null)
            }
            // The textarea autocomplete string is looked up with SCAPIAutoCompleteType.findBy;
            // without the attribute the type is null. Placeholder and autocomplete both come from
            // the additional attributes, not from properties.
            VALUE_JSON_TYPE_TEXTAREA -> {
                val autoComplete = additionalAttributes?.getPrimitiveOrNull(KEY_JSON_AUTO_COMPLETE)?.contentOrNull
                val autoCompleteType = autoComplete?.let { SCAPIAutoCompleteType.findBy(it) }
                val placeholder = additionalAttributes?.getPrimitiveOrNull(KEY_JSON_PLACEHOLDER)?.contentOrNull

                InputElementResponse(
                    listOf(
                        SCAPIFormElementAreaInputText(
                            placeholder,
                            value,
                            autoCompleteType,
                            identifier,
                            label,
                            hint,
                            description,
                            centerService,
                            validators,
                            enabled,
                            required,
                            readonly,
                            dependencyConfiguration,
                        ),
                    ),
                    null,
                )
            }
            // Radio buttons need an options array inside properties; without it this element, and
            // so its page and form, fail.
            VALUE_JSON_TYPE_RADIOBUTTON -> {
                properties?.getArrayOrNull(KEY_JSON_OPTIONS)?.let { options ->
                    InputElementResponse(
                        listOf(
                            SCAPIFormElementRadioButtonInput(
                                value,
                                options.parseElementOptions(),
                                identifier,
                                label,
                                hint,
                                description,
                                centerService,
                                validators,
                                enabled,
                                required,
                                readonly,
                                dependencyConfiguration,
                            ),
                        ),
                        null,
                    )
                } ?: run {
                    SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) from type ($type) has no options")
                    return null
                }
            }
            // Unlike radio and select, family members read options and show2FAHint from the
            // element JSON itself rather than from properties, and receive the form-level
            // two-factor flag passed down from jsonToForm.
            VALUE_JSON_TYPE_FAMILY_MEMBERS -> {
                val show2FAHint = json.getPrimitiveOrNull(KEY_JSON_SHOW_2FA_HINT)?.booleanOrNull ?: false

                json.getArrayOrNull(KEY_JSON_OPTIONS)?.let { options ->
                    InputElementResponse(
                        listOf(
                            SCAPIFormElementFamilyMembersInput(
                                options.parseElementOptions(),
                                is2FA,
                                show2FAHint,
                                identifier,
                                label,
                                hint,
                                description,
                                centerService,
                                validators,
                                enabled,
                                required,
                                readonly,
                                dependencyConfiguration,
                            ),
                        ),
                        null,
                    )
                } ?: run {
                    SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) from type ($type) has no options")
                    return null
                }
            }
            // Bank details never fail here: options are read from the element JSON, and a missing
            // options array becomes an empty list.
            VALUE_JSON_TYPE_BANK_DETAILS -> {
                val options =
                    json.getArrayOrNull(KEY_JSON_OPTIONS)?.let { options ->
                        options.parseElementOptions()
                    } ?: run {
                        emptyList()
                    }

                InputElementResponse(
                    listOf(
                        SCAPIFormElementBankDetailsInput(
                            options,
                            identifier,
                            label,
                            hint,
                            description,
                            centerService,
                            validators,
                            enabled,
                            required,
                            readonly,
                            dependencyConfiguration,
                        ),
                    ),
                    null,
                )
            }
            // The date input uses only the shared values; its value is the raw ogs value or
            // defaultValue string, passed on unconverted.
            VALUE_JSON_TYPE_DATE -> {
                InputElementResponse(
                    listOf(
                        SCAPIFormElementDateInput(
                            value,
                            identifier,
                            label,
                            hint,
                            description,
                            centerService,
                            validators,
                            enabled,
                            required,
                            readonly,
                            dependencyConfiguration,
                        ),
                    ),
                    null,
                )
            }
            // Static text requires properties.text. A blank linkText such as "  " becomes null,
            // whereas linkReference is kept as given, blank or not.
            VALUE_JSON_TYPE_STATIC_TEXT -> {
                properties?.getPrimitiveOrNull(KEY_JSON_TEXT)?.contentOrNull?.let { text ->
                    val linkText =
                        properties.getPrimitiveOrNull(KEY_JSON_LINK_TEXT)?.contentOrNull?.let { linkText ->
                            linkText.ifBlank {
                                null
                            }
                        } ?: run {
                            null
                        }

                    val linkReference = properties.getPrimitiveOrNull(KEY_JSON_LINK_REFERENCE)?.contentOrNull
                    InputElementResponse(
                        listOf(
                            SCAPIFormElementText(
                                text,
                                linkText,
                                linkReference,
                                identifier,
                                centerService,
                                enabled,
                                required,
                                readonly,
                                dependencyConfiguration,
                            ),
                        ),
                        null,
                    )
                } ?: run {
                    SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) from type ($type) has no text attribute")
                    return null
                }
            }
            // Text and telephone share one model. Telephone always gets TEL and ignores any
            // autocomplete attribute, while text uses the attribute only if findBy recognises it,
            // otherwise null.
            VALUE_JSON_TYPE_TELEPHONE, VALUE_JSON_TYPE_TEXT -> {
                val autoComplete = additionalAttributes?.getPrimitiveOrNull(KEY_JSON_AUTO_COMPLETE)?.contentOrNull
                val autoCompleteType =
                    when (type) {
                        VALUE_JSON_TYPE_TELEPHONE -> SCAPIAutoCompleteType.TEL
                        VALUE_JSON_TYPE_TEXT -> autoComplete?.let { SCAPIAutoCompleteType.findBy(it) }
                        else -> null
                    }
                val placeholder = additionalAttributes?.getPrimitiveOrNull(KEY_JSON_PLACEHOLDER)?.contentOrNull

                InputElementResponse(
                    listOf(
                        SCAPIFormElementInputText(
                            placeholder,
                            value,
                            autoCompleteType,
                            identifier,
                            label,
                            hint,
                            description,
                            centerService,
                            validators,
                            enabled,
                            required,
                            readonly,
                            dependencyConfiguration,
                        ),
                    ),
                    null,
                )
            }
            // Upload requires allowedMimeTypes in properties; multiple defaults to false. Each
            // entry goes through SCMIMEType.fromValue and unknown values are logged and dropped;
            // if none remain, e.g. a list of only unknown values, the branch yields null and the
            // page fails.
            VALUE_JSON_TYPE_UPLOAD -> {
                val multiple = properties?.getPrimitiveOrNull(KEY_JSON_MULTIPLE)?.booleanOrNull ?: false

                properties?.getArrayOrNull(KEY_JSON_MIME_TYPES)?.let { mimeTypes ->
                    val mappedMimeTypes = mimeTypes.mapNotNull { mimeType ->
                        val mimeTypeValue = mimeType.jsonPrimitive.content
                        SCMIMEType.fromValue(mimeTypeValue) ?: run {
                            SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) from type ($type) has unknown mime type: $mimeTypeValue")
                            null
                        }
                    }

                    if (mappedMimeTypes.isEmpty()) {
                        null
                    } else {
                        InputElementResponse(listOf(SCAPIFormElementFileUploadInput(mappedMimeTypes, multiple, identifier, label, hint, description, centerService, validators, enabled, required, readonly, dependencyConfiguration)), null)
                    }
                } ?: run {
                    SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) from type ($type) has no mime type attribute")
                    null
                }
            }
            // prependOptionLabel is optional and may be null, but the options array in properties
            // is required.
            VALUE_JSON_TYPE_SINGLE_SELECT -> {
                val prependOptionLabel = properties?.getPrimitiveOrNull(KEY_JSON_PREPEND_OPTION_LABEL)?.contentOrNull

                properties?.getArrayOrNull(KEY_JSON_OPTIONS)?.let { options ->
                    InputElementResponse(
                        listOf(
                            SCAPIFormElementSelectInput(
                                value,
                                options.parseElementOptions(),
                                prependOptionLabel,
                                identifier,
                                label,
                                hint,
                                description,
                                centerService,
                                validators,
                                enabled,
                                required,
                                readonly,
                                dependencyConfiguration,
                            ),
                        ),
                        null,
                    )
                } ?: run {
                    SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) from type ($type) has no options")
                    return null
                }
            }
            // Checkbox defaults come from a defaultValue array of strings instead of the shared
            // value; a missing array gives null. An entry that is not a primitive makes
            // jsonPrimitive throw.
            VALUE_JSON_TYPE_MULTI_CHECKBOX -> {
                val checkBoxDefaultValue =
                    json.getArrayOrNull(KEY_JSON_DEFAULT_VALUE)?.map {
                        it.jsonPrimitive.content
                    }

                properties?.getArrayOrNull(KEY_JSON_OPTIONS)?.let { options ->
                    InputElementResponse(
                        listOf(
                            SCAPIFormElementCheckBoxInput(
                                checkBoxDefaultValue,
                                options.parseElementOptions(),
                                identifier,
                                label,
                                hint,
                                description,
                                centerService,
                                validators,
                                enabled,
                                required,
                                readonly,
                                dependencyConfiguration,
                            ),
                        ),
                        null,
                    )
                } ?: run {
                    SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) from type ($type) has no options")
                    return null
                }
            }
            // The raw html string is passed through htmlWrapper.addContentToHtml before it is
            // stored; this is the only place the wrapper is used.
            VALUE_JSON_TYPE_HTML -> {
                properties?.getPrimitiveOrNull(KEY_JSON_HTML)?.contentOrNull?.let { html ->
                    InputElementResponse(
                        listOf(
                            SCAPIFormElementHtml(
                                htmlWrapper.addContentToHtml(html),
                                identifier,
                                centerService,
                                enabled,
                                required,
                                readonly,
                                dependencyConfiguration,
                            ),
                        ),
                        null,
                    )
                } ?: run {
                    SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) from type ($type) has no html attribute")
                    return null
                }
            }
            // A GridRow recurses into its renderables. Every child must have an identifier and map
            // successfully, or the whole row is null. Child elements and metadata are flattened in
            // order into the row's own lists, e.g. a Text child and a Hidden child give one
            // element and one metadata entry, and nested rows recurse further.
            VALUE_JSON_TYPE_GRID_ROW -> {
                val items: MutableList<SCAPIFormElement> = mutableListOf()
                val metaData: MutableList<SCAPIFormMetaData> = mutableListOf()

                json.getArrayOrNull(KEY_JSON_RENDERABLES)?.let { row ->
                    row.forEach { renderable ->
                        val inputElementJson = renderable.jsonObject

                        if (inputElementJson.containsKey(KEY_JSON_IDENTIFIER)) {
                            getFormElementsFromJson(formIdentifier, is2FA, inputElementJson)?.also { response ->
                                // elements
                                response.elements?.let { items.addAll(it) }

                                // meta data
                                response.metaData?.let { metaData.addAll(it) }
                            } ?: run {
                                SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) renderables can't converted to known elements")
                                return null
                            }
                        } else {
                            SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) from type ($type) has a renderable without identifier")
                            return null
                        }
                    }

                    InputElementResponse(items, metaData)
                } ?: run {
                    SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) from type ($type) has no renderables")
                    return null
                }
            }
            // A List needs an entries array, a style string and a style known to
            // SCAPIFormElementListStyle.findValue; each missing piece logs its own message and
            // yields null. A JSON null entry becomes an empty string.
            VALUE_JSON_TYPE_LIST -> {
                properties?.getArrayOrNull(KEY_JSON_ENTRIES)?.let { entryArray ->
                    // style
                    val style = properties.getPrimitiveOrNull(KEY_JSON_STYLE)?.contentOrNull

                    style?.let { styleValue ->
                        SCAPIFormElementListStyle.findValue(styleValue)?.let { itemStyle ->
                            val entries = entryArray.map { it.jsonPrimitive.contentOrNull ?: "" }

                            InputElementResponse(listOf(SCAPIFormElementList(label, entries, itemStyle, identifier, centerService, enabled, required, readonly, dependencyConfiguration)), null)
                        } ?: run {
                            SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) from type ($type) has an unknown style value")
                            null
                        }
                    } ?: run {
                        SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) from type ($type) has no style attribute")
                        null
                    }
                } ?: run {
                    SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) from type ($type) has no entries")
                    null
                }
            }
            else -> {
                SCLog.e(TAG, "getFormElementsFromJson: form ($formIdentifier) element ($identifier) has an unknown type ($type)")
                return null
            }
        }
    }

    /**
     * Builds one input page from its renderables, keeping their order. Button labels default to
     * empty strings. A page without renderables yields an empty page rather than failing, but a
     * renderable without identifier or a failing element makes the whole page null.
     */
    private fun getInputPageFromJson(formIdentifier: String, is2FA: Boolean, json: JsonObject): InputPageResponse? {
        val identifier = json.getPrimitiveOrNull(KEY_JSON_IDENTIFIER)?.content ?: ""
        val label = json.getPrimitiveOrNull(KEY_JSON_LABEL)?.content ?: ""

        // render options
        val renderOptions = json.getObjectOrNull(KEY_JSON_RENDER_OPTIONS)
        val nextPageButtonLabel = renderOptions?.getPrimitiveOrNull(KEY_JSON_NEXT_BUTTON_LABEL)?.content ?: ""
        val previousPageButtonLabel = renderOptions?.getPrimitiveOrNull(KEY_JSON_PREVIOUD_BUTTON_LABEL)?.content ?: ""

        // elements
        val items: MutableList<SCAPIFormElement> = mutableListOf()
        val metaData: MutableList<SCAPIFormMetaData> = mutableListOf()

        json.getArrayOrNull(KEY_JSON_RENDERABLES)?.let { array ->
            array.forEach { renderable ->
                val inputElementJson = renderable.jsonObject

                if (inputElementJson.containsKey(KEY_JSON_IDENTIFIER)) {
                    // Elements and metadata of each renderable are appended in document order, so
                    // a GridRow's children appear inline at the row's position.
                    getFormElementsFromJson(formIdentifier, is2FA, inputElementJson)?.also { response ->
                        // elements
                        response.elements?.let { items.addAll(it) }

                        // meta data
                        response.metaData?.let { metaData.addAll(it) }
                    } ?: run {
                        SCLog.e(TAG, "getInputPageFromJson: form ($formIdentifier) page ($identifier) has no elements")
                        return null
                    }
                } else {
                    SCLog.e(TAG, "getInputPageFromJson: form ($formIdentifier) page ($identifier) has no identifier")
                    return null
                }
            }
        }

        // page
        val page = SCAPIFormInputPage(items, label, identifier, nextPageButtonLabel, previousPageButtonLabel)

        // response
        return if (metaData.isEmpty()) {
            InputPageResponse(page, null)
        } else {
            InputPageResponse(page, metaData)
        }
    }

    /**
     * A summary page carries only identifier, label and button labels; it never fails and its
     * renderables are not read.
     */
    private fun getSummaryPageFromJson(json: JsonObject): SCAPIFormSummaryPage {
        val identifier = json.getPrimitiveOrNull(KEY_JSON_IDENTIFIER)?.content ?: ""
        val label = json.getPrimitiveOrNull(KEY_JSON_LABEL)?.content ?: ""

        // render options
        val renderOptions = json.getObjectOrNull(KEY_JSON_RENDER_OPTIONS)
        val nextPageButtonLabel = renderOptions?.getPrimitiveOrNull(KEY_JSON_NEXT_BUTTON_LABEL)?.content ?: ""
        val previousPageButtonLabel = renderOptions?.getPrimitiveOrNull(KEY_JSON_PREVIOUD_BUTTON_LABEL)?.content ?: ""

        return SCAPIFormSummaryPage(label, identifier, nextPageButtonLabel, previousPageButtonLabel)
    }

    /**
     * An identifier is required. When an options key exists its array is merged by parseOptions
     * into one map, e.g. options [{"min":"1"},{"max":"5"}] yield the map min=1, max=5.
     */
    private fun JsonObject.getValidatorForJson(): SCAPIFormElementValidatorConfiguration? {
        if (this.containsKey(KEY_JSON_IDENTIFIER)) {
            val identifier = getPrimitive(KEY_JSON_IDENTIFIER).content

            return if (this.containsKey(KEY_JSON_OPTIONS)) {
                SCAPIFormElementValidatorConfiguration(identifier, getArray(KEY_JSON_OPTIONS).parseOptions())
            } else {
                SCAPIFormElementValidatorConfiguration(identifier)
            }
        } else {
            SCLog.e(TAG, "getValidatorForJson: validator has no identifier")
            return null
        }
    }

    /**
     * Identifier, formName and label default to empty strings; the renderables array is required.
     * The identifier is passed down as formIdentifier and used there only in log messages.
     */
    private fun jsonToForm(json: JsonObject): SCAPIForm? {
        val identifier = json.getPrimitiveOrNull(KEY_JSON_IDENTIFIER)?.content ?: ""
        val endpoint = json.getPrimitiveOrNull(KEY_JSON_FORM_NAME)?.content ?: ""
        val label = json.getPrimitiveOrNull(KEY_JSON_LABEL)?.content ?: ""
        val is2FA = json.getPrimitiveOrNull(KEY_JSON_IS_TWO_FACTOR_AUTHORIZED)?.booleanOrNull ?: false

        // pages
        val pages: MutableList<SCAPIFormPage> = mutableListOf()

        // meta data
        val metaData: MutableList<SCAPIFormMetaData> = mutableListOf()

        // render options
        val renderOptions = json.getObjectOrNull(KEY_JSON_RENDER_OPTIONS)

        // survey link
        val surveyLink = renderOptions?.getPrimitiveOrNull(KEY_JSON_SURVEY_LINK)?.content

        // Each root renderable is a page. Pages without identifier are passed over without a log
        // entry; a missing or unknown page type, or an input page that fails, makes the form null.
        // Metadata from all pages is gathered in page order.
        json.getArrayOrNull(KEY_JSON_RENDERABLES)?.let { array ->
            array.forEach { renderable ->
                val pageJson = renderable.jsonObject

                if (pageJson.containsKey(KEY_JSON_IDENTIFIER)) {
                    // type
                    pageJson.getPrimitiveOrNull(KEY_JSON_TYPE)?.let { primitive ->
                        when (primitive.content) {
                            VALUE_JSON_TYPE_PAGE -> {
                                getInputPageFromJson(identifier, is2FA, pageJson)?.let { response ->
                                    // meta data
                                    response.metaData?.let { metaData.addAll(it) }

                                    // page
                                    pages.add(response.page)
                                } ?: run {
                                    SCLog.d(TAG, "jsonToForm: getInputPageFromJson returned null")
                                    return null
                                }
                            }
                            VALUE_JSON_TYPE_SUMMARY_PAGE -> {
                                pages.add(getSummaryPageFromJson(pageJson))
                            }
                            else -> {
                                SCLog.e(TAG, "jsonToForm: form ($identifier) has an unknown page type: ${primitive.content}")
                                return null
                            }
                        }
                    } ?: run {
                        SCLog.e(TAG, "jsonToForm: form ($identifier) page has no type")
                        return null
                    }
                }
            }

            // Metadata is passed to the constructor only when at least one hidden value was
            // collected.
            return if (metaData.isEmpty()) {
                SCAPIForm(label, identifier, endpoint, pages, is2FA, surveyLink)
            } else {
                SCAPIForm(label, identifier, endpoint, pages, is2FA, surveyLink, metaData)
            }
        } ?: run {
            SCLog.e(TAG, "jsonToForm: root object of form ($identifier) has no renderables")
            return null
        }
    }

    /**
     * Turns the merged option map into a list of option objects, one per key, in the order each
     * key first appeared because mutableMapOf keeps insertion order.
     */
    private fun JsonArray.parseElementOptions(): List<SCAPIFormElementOption> {
        val result: MutableList<SCAPIFormElementOption> = mutableListOf()

        parseOptions().forEach {
            result.add(SCAPIFormElementOption(it.key, it.value))
        }

        return result
    }

    /**
     * Merges all objects of the array into one map. A later duplicate key overwrites the value but
     * keeps its first position, e.g. [{"a":"A"},{"b":"B","a":"X"}] gives a=X, b=B. A non-object
     * item or a non-primitive value throws.
     */
    private fun JsonArray.parseOptions(): Map<String, String> {
        val result: MutableMap<String, String> = mutableMapOf()

        forEach { item ->
            item.jsonObject.entries.forEach {
                result[it.key] = it.value.jsonPrimitive.content
            }
        }

        return result
    }

    /**
     * Same merge as parseOptions, but the raw JsonElement values are kept instead of their string
     * content.
     */
    private fun JsonArray.parseOptionsToObject(): JsonObject {
        val result: MutableMap<String, JsonElement> = mutableMapOf()

        forEach { item ->
            item.jsonObject.entries.forEach {
                result[it.key] = it.value
            }
        }

        return JsonObject(result)
    }

    /**
     * Converts the given [form] to an instance of [JsonObject].
     *
     * @param form The form object that should be converted
     * @param userData Session data from a [SCUserData] instance that the returning JSON object should use
     *
     * @return [JsonObject] The JSON object instance
     */
    override fun convert(form: SCForm, userData: SCUserData): JsonObject {
        // Writes the top-level keys, then the metadata, then the input values into one map; a
        // later write with an existing key replaces the earlier value, so an element whose
        // identifier equals a metadata identifier wins.
        SCLog.d(TAG, "convert: ${form.identifier}")
        val data = mutableMapOf<String, Any?>()

        // add specific form data for the top level
        data.apply {
            put(KEY_JSON_FORM_NAME, form.name)
            put(KEY_JSON_SERVER_SESSION, userData.serverSession)
            put(KEY_JSON_USER_SESSION, userData.userSession)
            put(KEY_JSON_SESSION_PERSISTENCE, userData.sessionPersistence)
        }

        // parse metadata
        form.metadata.forEach { metaData ->
            data.put(metaData.identifier, metaData.value)
        }

        // parse pages and their elements
        form.inputPages.forEach { page ->
            page.viewData.forEach { viewData ->
                if (viewData.isVisible && viewData !is SCFormViewDataText && viewData !is SCFormViewDataHtml && viewData !is SCFormViewDataList && viewData !is SCFormViewDataHeadline) {
                    // Only visible input view data reaches this point; invisible elements and the
                    // display-only text, html, list and headline kinds are left out. Checkbox
                    // inputs send their selected values rather than a single value.
                    if (viewData is SCFormViewDataCheckBoxInput) {
                        data.put(viewData.element.identifier, viewData.selectedValues)
                    } else if (viewData is SCFormViewDataFileUpload) {
                        // Upload item values are joined with ", ", e.g. "a" and "b" give "a, b".
                        // No separator is added while the text so far is blank, so an empty first
                        // value followed by "b" gives "b".
                        var value = ""

                        viewData.itemList.forEach {
                            if (value.isNotBlank()) {
                                value += ", "
                            }

                            value += it.value
                        }

                        data.put(viewData.element.identifier, value)
                    } else {
                        // Every other input kind sends its current value as it stands.
                        data.put(viewData.element.identifier, viewData.value)
                    }
                }
            }
        }

        return data.toJsonObject()
    }

    /**
     * Converts the given [response] string to an instance of [SCAPIForm] or `null` if the
     * parsing has been failed.
     *
     * @return [SCAPIForm] The form object instance
     */
    override fun parse(response: String): SCAPIForm? {
        // Decodes the text with SCJson and hands the root object to jsonToForm. Any exception from
        // decoding or from inside jsonToForm, such as a jsonObject cast on a non-object
        // renderable, is logged and turned into null, so callers only ever see a form or null.
        return try {
            jsonToForm(SCJson.decodeFromString(JsonObject.serializer(), response))
        } catch (exception: Exception) {
            SCLog.e(TAG, "parse: failed with exception ", exception)
            return null
        }
    }
}
