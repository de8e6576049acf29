/*
 * Only init and resume hand back an AstStatus; every other command is void. The SDK listener
 * declares end events named after several of these commands, such as onLoginEnd, onTransactionEnd
 * and onDeactivateEnd.
 */
package client.base.api.ast.sdk;

import com.selrira.midapp.ast.api.enums.AstConfirmation;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstPropertyOwner;
import com.selrira.midapp.ast.api.enums.AstPropertyType;
import com.selrira.midapp.ast.api.enums.AstStatus;

import client.base.api.ast.sdk.modules.AstModules;

/**
 * The commands of the AST SDK: init and exit, activation, login, transactions, properties, suspend and resume.
 */
public interface AstSdk {

    /**
     * The PIN comes as a char array, as do the secrets of activateSecure.
     */
    void login(AstDeviceType device, char[] pin, String additionalData);

    void deactivate(String iccSerial);

    AstStatus resume();

    void activateSecure(AstDeviceType device, char[] tokenActivationSecret, String iccSerial, char[] backupSecret);

    /**
     * The returned modules give the session data under three names, since getOffline and
     * getAppInfo both end at getSessionInfo.
     */
    AstModules getModules();

    AstStatus init(String configurationFile, byte[] firmwareId, String appInfo);

    void suspend();

    void setProperty(AstDeviceType device, String propertyName, byte[] value, AstPropertyType type,
            AstPropertyOwner owner, int readSecurityClass, int writeSecurityClass);

    void exit(int status);

    void transaction(AstDeviceType device, AstConfirmation confirmation, String message);

    void setPropertyRequest(AstDeviceType device);
}
