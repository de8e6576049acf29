package sdk.core.app.api.service;

import com.selrira.midapp.ast.api.enums.AstConfigParameter;

/**
 * Source of the app's configuration values, read by ConfigParameterReader.
 */
public interface ConfigSource {

    Object getValue(AstConfigParameter parameter);
}
