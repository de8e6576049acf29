/*
 * Reads configuration values from a ConfigSource and validates them before returning them. Each
 * read fetches the raw value first and consults getRule only when that value is null or of the
 * wrong type. The rule gives the error code for a missing value, the code for a wrong type, and
 * whether the value is required. Failures become SdkException under the ROUTER error source, and a
 * parameter without a rule raises RuntimeException once the lookup is reached.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.util.List;

import sdk.core.app.api.service.ConfigSource;

public class ConfigParameterReader {

    /**
     * Queried again on every read; nothing is cached here.
     */
    private final ConfigSource configSource;
    /**
     * Every SdkException from this reader carries this source together with the rule's code.
     */
    private static final ErrorSource ERROR_SOURCE = ErrorSource.ROUTER;

    /**
     * getRule builds a new instance on each call, so rules are never shared or mutated between
     * reads.
     */
    private class ParameterRule {

        /**
         * Null for optional parameters, which works because it is only read when required is true.
         */
        SdkErrorCode missingError;
        SdkErrorCode typeError;
        boolean required;

        public ParameterRule(SdkErrorCode missingError,
                             SdkErrorCode typeError,
                             boolean required) {
            this.missingError = missingError;
            this.typeError = typeError;
            this.required = required;
        }
    }

    /**
     * @param source where config parameter are read
     */
    public ConfigParameterReader(ConfigSource source) {
        this.configSource = source;
    }

    /**
     * Only WEB_VIEW_ERROR_PAGE, CONFIG_BUNDLE and WHITELIST are optional. The four grouped cases
     * at the top, and any constant with no case, end in RuntimeException.
     */
    private ParameterRule getRule(AstConfigParameter p) {
        switch (p) {
            case USER_CREDENTIALS_PATH:
            case WEB_VIEW_BASIC_AUTH:
            case BROWSER_ERROR_CODES:
            case LANGUAGE:
                throw new RuntimeException("ConfigParameter not supported");
            case CERTIFICATE_POLICY:
                return new ParameterRule(SdkErrorCode.PARAM_CERTIFICATE_POLICY_IS_NULL,
                        SdkErrorCode.PARAM_CERTIFICATE_POLICY_TYPE,
                        true);
            case SERVER_BUSY_TIMEOUT:
                return new ParameterRule(SdkErrorCode.PARAM_SERVER_BUSY_TIMEOUT_IS_NULL,
                        SdkErrorCode.PARAM_SERVER_BUSY_TIMEOUT_TYPE,
                        true);
            case CONNECTION_RETRY_COUNTER:
                return new ParameterRule(SdkErrorCode.PARAM_CONNECTION_RETRY_COUNTER_IS_NULL,
                        SdkErrorCode.PARAM_CONNECTION_RETRY_COUNTER_TYPE,
                        true);
            case CONNECTION_RETRY_INTERVAL:
                return new ParameterRule(SdkErrorCode.PARAM_CONNECTION_RETRY_INTERVAL_IS_NULL,
                        SdkErrorCode.PARAM_CONNECTION_RETRY_INTERVAL_TYPE,
                        true);
            case WEB_VIEW_ERROR_PAGE:
                return new ParameterRule(null,
                        SdkErrorCode.PARAM_WEBVIEW_ERROR_PAGE_TYPE,
                        false);
            case USE_DEVICE_NAME_HARDWARE:
                return new ParameterRule(SdkErrorCode.PARAM_USE_DEVICE_NAME_HARDWARE_IS_NULL,
                        SdkErrorCode.PARAM_USE_DEVICE_NAME_HARDWARE_TYPE,
                        true);
            case USE_DEVICE_NAME_SOFTWARE:
                return new ParameterRule(SdkErrorCode.PARAM_USE_DEVICE_NAME_SOFTWARE_IS_NULL,
                        SdkErrorCode.PARAM_USE_DEVICE_NAME_SOFTWARE_TYPE,
                        true);
            case BLUETOOTH_DISABLE_TIMEOUT:
                return new ParameterRule(SdkErrorCode.PARAM_BLUETOOTH_DISABLE_TIMEOUT_NULL,
                        SdkErrorCode.PARAM_BLUETOOTH_DISABLE_TIMEOUT_TYPE,
                        true);
            case ALLOWED_HOST_DEVICES:
                return new ParameterRule(SdkErrorCode.PARAM_ALLOWED_HOST_DEVICES_IS_NULL,
                        SdkErrorCode.PARAM_ALLOWED_HOST_DEVICES_TYPE,
                        true);
            case ALLOW_OFFLINE_PIN_VERIFICATION:
                return new ParameterRule(SdkErrorCode.PARAM_ALLOW_OFFLINE_PIN_VERIFICATION_NULL,
                        SdkErrorCode.PARAM_ALLOW_OFFLINE_PIN_VERIFICATION_TYPE,
                        true);
            case CONFIG_BUNDLE:
                return new ParameterRule(null,
                        SdkErrorCode.PARAM_CONFIG_BUNDLE_TYPE,
                        false);
            case WHITELIST:
                return new ParameterRule(null,
                        SdkErrorCode.PARAM_INVALID_WHITELIST_TYPE,
                        false);
        }
        throw new RuntimeException("ConfigParameter not supported");
    }

    /**
     * Get the config parameter with the specified key and type.
     * Throws an SdkException if a required parameter is missing or it is not castable to the correct type.
     *
     * @param type expected type
     * @param p    parameter key
     * @return the parameter value
     * @throws SdkException
     */
    public <T> T getParameter(Class<T> type, AstConfigParameter p)
            throws SdkException {
        Object value = configSource.getValue(p);
        // The && order matters: getRule runs only for a null value, and missingError is read only
        // for required rules. An optional parameter's null value therefore falls through and is
        // returned.
        if (value == null && getRule(p).required) {
            throw new SdkException(ERROR_SOURCE, getRule(p).missingError.getCode());
        }
        // Example: asking for Integer when the source holds a Long fails isInstance and throws the
        // rule's type code.
        if (value != null && !type.isInstance(value)) {
            throw new SdkException(ERROR_SOURCE, getRule(p).typeError.getCode());
        }
        // Class.cast accepts null, so a missing optional value comes back as null.
        return type.cast(value);
    }

    /**
     * Get the list config parameter with the specified key.
     * Throws an SdkException if a required parameter is missing or it is not castable to the correct type.
     *
     * @param p parameter key
     * @return the parameter value
     * @throws SdkException
     */
    public List<String> getParameterList(AstConfigParameter p)
            throws SdkException {
        Object value = configSource.getValue(p);
        if (value == null && getRule(p).required) {
            throw new SdkException(ERROR_SOURCE, getRule(p).missingError.getCode());
        }
        try {
            // Because of erasure, this cast checks only that the value is a List, not its
            // elements. A non-List such as a String throws ClassCastException, while null passes
            // and is returned.
            List<String> list = (List<String>) value;
            return list;
        } catch (ClassCastException e) {
            // Turned into the rule's type code under the same error source as the other failures.
            throw new SdkException(ERROR_SOURCE, getRule(p).typeError.getCode());
        }
    }

    /**
     * The parameter reads under the names the SDK callbacks use.
     */
    public <T> T getValue(Class<T> type, AstConfigParameter p) throws SdkException {
        // Same validation as getParameter; only the name differs.
        return getParameter(type, p);
    }

    public List<String> getValues(AstConfigParameter p) throws SdkException {
        return getParameterList(p);
    }
}
