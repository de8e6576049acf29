package astapi;

import com.selrira.midapp.ast.api.enums.AstDeviceType;

/**
 * Takes the errors of an SDK module; the SDK listener implements it.
 */
public interface ConfigSource {

    void onError(AstDeviceType deviceType, int errorCode);
}
