/*
 * Drives a Bluetooth hardware device from Android: it sets up a transport and broadcast receivers,
 * enables the adapter, scans for bonded devices whose names start with "mIDentity", connects to
 * one by name and then exchanges framed, cipher-processed messages with it. connect and
 * discoverDevices run initialize lazily while the state is UNINITIALIZED, and disconnect returns
 * to that state, so the next such call initializes again. The fair transferLock serializes
 * connect, discoverDevices, transceive and the transport reset in disconnect. The two
 * BroadcastReceivers reach waiting callers through lock conditions: discovery finishing wakes
 * discoverDevices and cancelDiscoveryAndWait, and found devices fill boundDeviceNames. Failures
 * are reported through SdkInterface alerts and returned as RESULT_ERROR or null rather than
 * thrown.
 */
package app.activation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.sdk.sdkapi.SdkException;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class BtDeviceController {

    private static final String TAG = Logger2.classTag(BtDeviceController.class);

    static final boolean debug = false;

    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = -1;
    private static final int MAX_RETRY_COUNT = 15;
    /**
     * Static, so one adapter reference is shared by every instance; initialize sets it from the
     * BtAdapterController, and discovery, bonded-device lookup and deviceReceiver read it.
     */
    private static BluetoothAdapter adapter = null;
    /**
     * Default wait for receives and acks; readResponse multiplies it by a device status code,
     * while checkBattery uses SHORT_TIMEOUT_MS instead.
     */
    private static final int READ_TIMEOUT_MS = 10000;
    private static final int SHORT_TIMEOUT_MS = 3000;

    /**
     * Static lock and condition pairs shared across instances; adapterReceiver signals the on pair
     * when the adapter reports STATE_ON and the off pair on STATE_OFF.
     */
    static ReentrantLock adapterOnLock = new ReentrantLock();
    static Condition adapterOnCondition = adapterOnLock.newCondition();
    static ReentrantLock adapterOffLock = new ReentrantLock();
    static Condition adapterOffCondition = adapterOffLock.newCondition();

    /**
     * Lifecycle: UNINITIALIZED until initialize succeeds, then UNCONNECTED, CONNECTING, CONNECTED,
     * or FINAL_STATE after an alert-raising failure. It is written only through setState;
     * transceive and isConnected read it without a lock.
     */
    private ConnectionState state;

    BlockingQueue<byte[]> responseQueue = new LinkedBlockingQueue<byte[]>();

    private BtAdapterController connection;
    private DeviceTransport transport;
    /**
     * Assigned by connect from the challenge handshake; transceive passes every outgoing message
     * and every reply through it.
     */
    CtrCipher cipher;
    private SdkConfig config;

    /**
     * Names of bonded mIDentity devices seen in the current scan: deviceReceiver adds to it,
     * adapterReceiver clears it on DISCOVERY_STARTED, and discoverDevices returns its contents.
     * Being a set, a name found twice is kept once.
     */
    private Set<String> boundDeviceNames = new HashSet<>();

    /**
     * commandSignal is signaled on discovery start and in disconnect. discoveryCondition is
     * signaled on discovery finish and in disconnect, and cancelDiscoveryAndWait and
     * discoverDevices wait on it.
     */
    final ReentrantLock commandLock = new ReentrantLock();
    final Condition commandSignal = commandLock.newCondition();
    final ReentrantLock discoveryLock = new ReentrantLock();
    final Condition discoveryCondition = discoveryLock.newCondition();

    /**
     * Fair, so queued threads acquire it in arrival order; connect also checks hasQueuedThreads on
     * it to refuse connecting while another operation is waiting.
     */
    final ReentrantLock transferLock = new ReentrantLock(true);

    private SdkInterface sdkInterface = new SdkInterface();

    /**
     * Only records the config; no Bluetooth work happens until connect or discoverDevices triggers
     * initialize.
     */
    public BtDeviceController(SdkConfig config) {
        this.config = config;
        setState(ConnectionState.UNINITIALIZED);
    }

    /**
     * Creates the transport and registers both receivers before configuring the adapter
     * controller. If configuration throws, the receivers are unregistered again and the state
     * stays UNINITIALIZED, so a failed call leaves nothing registered and the next connect or
     * discoverDevices retries.
     */
    private void initialize() throws SdkException {
        transport = new DeviceTransport(getDeviceType(), this);
        registerReceivers();
        try {
            connection = BtAdapterController.configure(config, getDeviceType());
            adapter = connection.obtainDefaultAdapter();
        } catch (SdkException e) {
            unregisterReceivers();
            throw e;
        }
        setState(ConnectionState.UNCONNECTED);
    }

    /**
     * Key handshake run right after the socket connects: sends a vendor challenge request frame,
     * then reads two packets, each with a READ_TIMEOUT_MS wait. The first 16 bytes of the first
     * packet seed the returned CtrCipher (Arrays.copyOf zero-pads a shorter packet); the second
     * packet must be a response header or BT_GETCHALLENGE_COMMAND_FAILED is thrown.
     */
    private CtrCipher getChallenge() throws SdkException {
        FrameParser frame = new FrameParser(getDeviceType());
        byte[] request = CtrCipher.buildChallengeRequest();
        frame.encodeFrame(MessageType.HID_MESSAGE_TYPE_VENDOR_REQUEST, request);
        sendRequest(frame);

        byte[] responseHeader = transport.receive(READ_TIMEOUT_MS);
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10433).appendText(CryptoUtils.toHex(responseHeader, 16)).newLine();
        byte[] ackResponse = transport.receive(READ_TIMEOUT_MS);
        if (!FrameParser.isResponseHeader(ackResponse)) {
            throw new SdkException(getDeviceType(), DeviceError.BT_GETCHALLENGE_COMMAND_FAILED.code);
        }
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10434).newLine();
        return new CtrCipher(getDeviceType(), Arrays.copyOf(responseHeader, 16));
    }

    /**
     * Built fresh on each call; the same set feeds the intent filter and the early-return check in
     * adapterReceiver, so adding an action here both subscribes to it and lets it through.
     */
    private Set<String> adapterActions() {
        Set<String> actionSet = new HashSet<>();
        actionSet.add(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        actionSet.add(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        actionSet.add(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
        actionSet.add(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        actionSet.add(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        actionSet.add(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        actionSet.add(BluetoothAdapter.ACTION_STATE_CHANGED);
        return actionSet;
    }

    /**
     * Plays the same double role for deviceReceiver: both its filter and its accepted actions come
     * from this one set.
     */
    private Set<String> deviceActions() {
        Set<String> actionSet = new HashSet<>();

        actionSet.add(BluetoothDevice.ACTION_ACL_CONNECTED);
        actionSet.add(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        actionSet.add(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        actionSet.add(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        actionSet.add(BluetoothDevice.ACTION_CLASS_CHANGED);
        actionSet.add(BluetoothDevice.ACTION_FOUND);
        actionSet.add(BluetoothDevice.ACTION_NAME_CHANGED);

        return actionSet;
    }

    /**
     * Assembles one reply frame from as many transport packets as FrameParser asks for, each
     * receive waiting up to the current timeout. A completed status frame is discarded and a new
     * frame is read with the timeout set to status code times READ_TIMEOUT_MS; for example, status
     * code 3 gives 30000 ms. Only a non-status frame ends the loop and supplies the returned
     * payload. Receive failures propagate as SdkException.
     */
    private byte[] readResponse() throws SdkException {
        int timeout = READ_TIMEOUT_MS;
        FrameParser frame;
        do {
            // A fresh parser on each pass keeps a status frame's bytes out of the next frame.
            frame = new FrameParser(getDeviceType());
            int totalRead = 0;
            while (frame.hasMore()) {
                byte[] packet = transport.receive(timeout);
                frame.feed(packet);
                totalRead += packet.length;
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10435).appendInteger(packet.length).appendMarkedInt(10436).appendInteger(totalRead).newLine();
            }
            Logger2.LOG.beginEntry(TAG).appendMarkedInt(10437).appendBoolean(frame.hasStatus()).newLine();
            // A status frame means the device needs more time: read again with a scaled timeout.
            if (frame.hasStatus()) {
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10438).appendInteger(frame.getStatusCode()).appendMarkedInt(10439).newLine();
                timeout = frame.getStatusCode() * READ_TIMEOUT_MS;
            }
        } while (frame.hasStatus());
        return frame.extractPayload();
    }

    /**
     * Registers adapterReceiver through the shared ReceiverRegistry for every action that
     * adapterActions lists.
     */
    private void registerAdapterReceiver() {
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10485).newLine();
        IntentFilter actionFilter = new IntentFilter();
        Iterator<String> iter = adapterActions().iterator();
        while (iter.hasNext()) {
            actionFilter.addAction(iter.next());
        }
        ReceiverRegistry.INSTANCE.register(adapterReceiver, actionFilter);
    }

    private void registerDeviceReceiver() {
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10487).newLine();
        IntentFilter actionFilter = new IntentFilter();
        Iterator<String> iter = deviceActions().iterator();
        while (iter.hasNext()) {
            actionFilter.addAction(iter.next());
        }
        ReceiverRegistry.INSTANCE.register(deviceReceiver, actionFilter);
    }

    /**
     * Called from initialize; unregisterReceivers undoes it when configuration fails and in
     * disconnect.
     */
    private void registerReceivers() {
        registerAdapterReceiver();
        registerDeviceReceiver();
    }

    private void unregisterAdapterReceiver() {
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10486).newLine();
        ReceiverRegistry.INSTANCE.unregister(adapterReceiver);
    }

    private void unregisterDeviceReceiver() {
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10488).newLine();
        ReceiverRegistry.INSTANCE.unregister(deviceReceiver);
    }

    private void unregisterReceivers() {
        unregisterAdapterReceiver();
        unregisterDeviceReceiver();
    }

    /**
     * Puts the connection in FINAL_STATE, where transceive refuses work, before raising a device
     * alert tagged with the MIDENTITY type, this controller's device type and the given sub-code.
     */
    private void failWithAlert(int subCode) {
        setState(ConnectionState.FINAL_STATE);
        sdkInterface.doAlert(AstDeviceType.MIDENTITY.getCode(), getDeviceType().getCode(), subCode);
    }

    /**
     * synchronized, so state changes from caller threads and from receiver callbacks are applied
     * one at a time; logs the old and the new state.
     */
    private synchronized void setState(ConnectionState s) {
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10464).appendEnum(state).appendMarkedInt(10465).appendEnum(s).newLine();
        state = s;
    }

    /**
     * Sends the frame block by block and waits for an ack after each block before sending the
     * next. An SdkException from send or waitForAck stops the loop and leaves the later blocks
     * unsent.
     */
    private void sendRequest(FrameParser frame) throws SdkException {
        byte[] block;
        while ((block = frame.pollBlock()) != null) {
            transport.send(block);
            transport.waitForAck(READ_TIMEOUT_MS);
        }
    }

    /**
     * Matches a case-sensitive "mIDentity" prefix on the advertised name; a device whose name is
     * null never matches.
     */
    public static boolean isMidentityDevice(BluetoothDevice device) {
        String name = device.getName();
        if (name == null)
            return false;
        return name.startsWith("mIDentity");
    }

    /**
     * Returns the first bonded device whose name equals btDeviceName exactly, or null when none
     * does; btDeviceName must be non-null, since equals is called on it.
     */
    private BluetoothDevice findBondedDevice(String btDeviceName) {
        Iterator<BluetoothDevice> iter = adapter.getBondedDevices().iterator();
        while (iter.hasNext()) {
            BluetoothDevice device = iter.next();
            if (btDeviceName.equals(device.getName())) {
                return device;
            }
        }
        return null;
    }

    /**
     * Acts only while discovery is running: it cancels discovery and waits up to 5 seconds on
     * discoveryCondition, which adapterReceiver signals on ACTION_DISCOVERY_FINISHED and
     * disconnect also signals. A timeout or an interrupt is logged and the caller carries on, so
     * this bounds the delay but does not guarantee that discovery has stopped.
     */
    private void cancelDiscoveryAndWait() {
        if (adapter.isDiscovering()) {
            Logger2.LOG.beginEntry(TAG).appendMarkedInt(10440).newLine();
            adapter.cancelDiscovery();
            try {
                discoveryLock.lock();
                discoveryCondition.await(5, TimeUnit.SECONDS);
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10441).newLine();
            } catch (InterruptedException e) {
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10442).appendThrowable(e).newLine();
            } finally {
                discoveryLock.unlock();
            }
        }
    }

    /**
     * The fixed first two bytes of the parameter package that setDeviceName sends.
     */
    private static final byte EF_INFO_BYTE_1 = (byte)0xDF;
    private static final byte EF_INFO_BYTE_2 = (byte)0x31;

    /**
     * Writes a new device name as a parameter package made of the two fixed bytes, one length
     * byte, then the UTF-8 name; for "abc" that is 6 bytes: EF_INFO_BYTE_1, EF_INFO_BYTE_2, 3,
     * 'a', 'b', 'c'. A null name sends the 3-byte header with length 0. Returns RESULT_ERROR when
     * the adapter is not enabling or the name exceeds 255 encoded bytes, and raises an alert as
     * well when encoding fails or the device rejects the write.
     */
    public int setDeviceName(String name) {
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10469).appendText(name).newLine();
        if (!connection.isEnabling()) {
            return RESULT_ERROR;
        }
        byte[] nameBytes = new byte[0];
        byte size = 0;
        if (name != null) {
            try {
                nameBytes = name.getBytes("UTF-8");
                // A single length byte limits the name to 255 encoded bytes; casting 255 gives
                // byte -1, whose bits are still 0xFF.
                if (nameBytes.length > 0xFF) {
                    return RESULT_ERROR;
                }
                size = (byte)nameBytes.length;
            } catch (UnsupportedEncodingException e) {
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10470).appendThrowable(e).newLine();
                sdkInterface.setBtDeviceAlert(DeviceError.DEVICE_ERROR_SET_DEVICE_ENCODING.getCode());
                return RESULT_ERROR;
            }
        }
        byte[] infoPackage = new byte[nameBytes.length + 3];
        infoPackage[0] = EF_INFO_BYTE_1;
        infoPackage[1] = EF_INFO_BYTE_2;
        infoPackage[2] = size;
        System.arraycopy(nameBytes, 0, infoPackage, 3, nameBytes.length);

        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10471).appendText(new String(nameBytes))
                .appendMarkedInt(10472).appendText(new String(infoPackage)).newLine();
        DeviceInfoReader infoReader = new DeviceInfoReader(getDeviceType(), transport, READ_TIMEOUT_MS);
        try {
            infoReader.setParameter(infoPackage);
        } catch (SdkException e) {
            Logger2.LOG.beginEntry(TAG).appendMarkedInt(10473).appendInteger(e.errorCode)
                    .appendMarkedInt(10474).appendInteger(e.subCode).newLine();
            sdkInterface.setBtDeviceAlert(e.subCode);
            return RESULT_ERROR;
        }
        return RESULT_OK;
    }

    /**
     * Reads battery info with the 3-second timeout, and only failure has an effect: failWithAlert
     * moves the state to FINAL_STATE, after which transceive refuses to run.
     */
    public void checkBattery() {
        DeviceInfoReader infoReader = new DeviceInfoReader(getDeviceType(), transport, SHORT_TIMEOUT_MS);
        try {
            infoReader.readInfo(DeviceInfoReader.InfoType.CheckBattery);
        } catch (SdkException e) {
            Logger2.LOG.beginEntry(TAG).appendMarkedInt(10466).appendInteger(e.errorCode)
                    .appendMarkedInt(10467).appendInteger(e.subCode).newLine();
            failWithAlert(e.subCode);
        }
    }

    /**
     * Sends one message and returns the reply, or returns null after raising an alert.
     * UNINITIALIZED, UNCONNECTED and FINAL_STATE are refused with separate alerts, and any other
     * state proceeds. The input goes through cipher.decrypt and is framed as an ASM message before
     * the lock is taken. Sending and reading the reply then happen under transferLock, and the
     * reply payload goes through cipher.encrypt before it is returned.
     */
    public byte[] transceive(byte[] bytesToSend) {
        // Copied to a local so the checks below see one value even if a receiver changes the state
        // meanwhile.
        ConnectionState currentState = state;
        if (currentState == ConnectionState.UNINITIALIZED) {
            Logger2.LOG.beginEntry(TAG).appendEnum(DeviceError.ERROR_UNEXPECTED_COMMAND_STATE_UNINITIALIZED).newLine();
            sdkInterface.setBtDeviceAlert(DeviceError.ERROR_UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            return null;
        } else if (currentState == ConnectionState.UNCONNECTED || currentState == ConnectionState.FINAL_STATE) {
            Logger2.LOG.beginEntry(TAG).appendEnum(DeviceError.ERROR_UNEXPECTED_COMMAND_STATE_UNCONNECTED).newLine();
            sdkInterface.setBtDeviceAlert(DeviceError.ERROR_UNEXPECTED_COMMAND_STATE_UNCONNECTED.getCode());
            return null;
        }
        if (bytesToSend == null) {
            Logger2.LOG.beginEntry(TAG).appendEnum(DeviceError.ERROR_BT_TAKE_FROM_MESSAGE_QUEUE_NULL).newLine();
            sdkInterface.setBtDeviceAlert(DeviceError.ERROR_BT_TRANSFER_DATA.getCode());
            return null;
        }
        FrameParser frame = new FrameParser(getDeviceType());
        try {
            byte[] unencryptedMessage = cipher.decrypt(bytesToSend);
            frame.encodeFrame(MessageType.HID_MESSAGE_TYPE_ASM, unencryptedMessage);
        } catch (SdkException e) {
            Logger2.LOG.beginEntry(TAG).appendEnum(DeviceError.ERROR_BT_TAKE_FROM_MESSAGE_QUEUE_NULL).newLine();
            sdkInterface.setBtDeviceAlert(DeviceError.ERROR_BT_TRANSFER_DATA.getCode());
            return null;
        }
        // Holding the lock across both sendRequest and readResponse stops another caller's request
        // from going out before this reply is read.
        try {
            transferLock.lock();
            try {
                sendRequest(frame);
                byte[] responsePayload = readResponse();
                byte[] encryptedResponse = cipher.encrypt(responsePayload);
                return encryptedResponse;
            } catch (SdkException e) {
                Logger2.LOG.beginEntry(TAG).appendEnum(DeviceError.ERROR_BT_TAKE_FROM_MESSAGE_QUEUE_NULL).newLine();
                sdkInterface.setBtDeviceAlert(e.subCode);
                return null;
            }
        } finally {
            transferLock.unlock();
        }
    }

    /**
     * Connects to a bonded device by exact name and runs the challenge handshake, returning
     * RESULT_OK or RESULT_ERROR. Under transferLock it initializes if needed, enables the adapter,
     * cancels the adapter controller's timer, looks up the device, refuses if another thread is
     * queued on the lock, sets CONNECTING, stops discovery, opens the transport and derives the
     * cipher. An SdkException from the transport or the handshake passes through UNCONNECTED and
     * ends in FINAL_STATE. A false transport.connect raises an alert and leaves the state at
     * CONNECTING.
     */
    public int connect(String btDeviceName) {
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10450).appendText(btDeviceName).newLine();

        try {
            transferLock.lock();
            if (state == ConnectionState.UNINITIALIZED) {
                try {
                    initialize();
                } catch (SdkException e) {
                    Logger2.LOG.beginEntry(TAG).appendMarkedInt(10451).appendInteger(e.errorCode)
                            .appendMarkedInt(10452).appendInteger(e.subCode).newLine();
                    sdkInterface.setBtDeviceAlert(e.subCode);
                    return RESULT_ERROR;
                }
            }

            try {
                connection.enableAdapter();
            } catch (SdkException e) {
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10453).appendInteger(e.errorCode)
                        .appendMarkedInt(10454).appendInteger(e.subCode).newLine();
                sdkInterface.setBtDeviceAlert(e.subCode);
                return RESULT_ERROR;
            }

            connection.cancelTimer();

            BluetoothDevice device = findBondedDevice(btDeviceName);
            if (device == null) {
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10455).appendEnum(getDeviceType())
                        .appendMarkedInt(10456).appendEnum(DeviceError.ERROR_BT_CONNECT_TO_SOCKET_FAILED).newLine();
                sdkInterface.setBtDeviceAlert(DeviceError.ERROR_BT_CONNECT_TO_SOCKET_FAILED.getCode());
                return RESULT_ERROR;
            }

            // If another thread is already waiting for transferLock, connect fails with an alert
            // instead of connecting.
            if (transferLock.hasQueuedThreads()) {
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10457).appendEnum(getDeviceType())
                        .appendMarkedInt(10458).appendEnum(DeviceError.ERROR_BT_CONNECT_TO_SOCKET_FAILED).newLine();
                sdkInterface.setBtDeviceAlert(DeviceError.ERROR_BT_CONNECT_TO_SOCKET_FAILED.getCode());
                return RESULT_ERROR;
            }

            setState(ConnectionState.CONNECTING);
            Logger2.LOG.beginEntry(TAG).appendMarkedInt(10459).appendText(device.getName()).newLine();
            cancelDiscoveryAndWait();
            if (transport.connect(device)) {
                cipher = getChallenge();
                setState(ConnectionState.CONNECTED);
                return RESULT_OK;
            }
            Logger2.LOG.beginEntry(TAG).appendMarkedInt(10460).appendEnum(getDeviceType())
                    .appendMarkedInt(10461).appendEnum(DeviceError.ERROR_BT_CONNECT_TO_SOCKET_FAILED).newLine();
            sdkInterface.setBtDeviceAlert(DeviceError.ERROR_BT_CONNECT_TO_SOCKET_FAILED.getCode());
            return RESULT_ERROR;
        } catch (SdkException e) {
            setState(ConnectionState.UNCONNECTED);
            Logger2.LOG.beginEntry(TAG).appendMarkedInt(10462).appendInteger(e.errorCode)
                    .appendMarkedInt(10463).appendInteger(e.subCode).newLine();
            failWithAlert(e.subCode);
            return RESULT_ERROR;
        } finally {
            transferLock.unlock();
        }
    }

    /**
     * Returns the Bluetooth version bytes after CryptoUtils.unwrap. It returns null with no alert
     * when the adapter is not enabling, and null with an alert when the read fails.
     */
    public byte[] getBluetoothVersion() {
        if (!connection.isEnabling())
            return null;

        DeviceInfoReader infoRead = new DeviceInfoReader(getDeviceType(), transport, READ_TIMEOUT_MS);
        byte[] info;
        try {
            info = infoRead.readInfo(DeviceInfoReader.InfoType.BluetoothVersion);
        } catch (SdkException e) {
            Logger2.LOG.beginEntry(TAG).appendMarkedInt(10483).appendInteger(e.errorCode)
                    .appendMarkedInt(10484).appendInteger(e.subCode).newLine();
            sdkInterface.setBtDeviceAlert(e.subCode);
            return null;
        }
        return CryptoUtils.unwrap(info);
    }

    /**
     * Follows the same pattern as getBluetoothVersion but returns the bytes as read, not passed
     * through CryptoUtils.unwrap; their text form is only logged.
     */
    public byte[] getDeviceName() {
        if (!connection.isEnabling())
            return null;

        DeviceInfoReader infoRead = new DeviceInfoReader(getDeviceType(), transport, READ_TIMEOUT_MS);
        byte[] info;
        try {
            info = infoRead.readInfo(DeviceInfoReader.InfoType.DeviceName);
        } catch (SdkException e) {
            Logger2.LOG.beginEntry(TAG).appendMarkedInt(10475).appendInteger(e.errorCode)
                    .appendMarkedInt(10476).appendInteger(e.subCode).newLine();
            sdkInterface.setBtDeviceAlert(e.subCode);
            return null;
        }
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10477).appendText(CryptoUtils.toText(info)).newLine();
        return info;
    }

    /**
     * Follows the same pattern as getBluetoothVersion, reading FirmwareVersion.
     */
    public byte[] getFirmwareVersion() {
        if (!connection.isEnabling())
            return null;

        DeviceInfoReader infoRead = new DeviceInfoReader(getDeviceType(), transport, READ_TIMEOUT_MS);
        byte[] info;
        try {
            info = infoRead.readInfo(DeviceInfoReader.InfoType.FirmwareVersion);
        } catch (SdkException e) {
            Logger2.LOG.beginEntry(TAG).appendMarkedInt(10481).appendInteger(e.errorCode)
                    .appendMarkedInt(10482).appendInteger(e.subCode).newLine();
            sdkInterface.setBtDeviceAlert(e.subCode);
            return null;
        }
        return CryptoUtils.unwrap(info);
    }

    /**
     * Overridable device type that tags the frames, transport, info readers, thrown exceptions and
     * failWithAlert alerts this class creates.
     */
    protected ErrorSource getDeviceType() {
        return ErrorSource.HARDWARE_DEVICE;
    }

    /**
     * Follows the same pattern, reading SerialNumber; it logs the raw bytes as text, then returns
     * the unwrapped form.
     */
    public byte[] getSerialNumber() {
        if (!connection.isEnabling())
            return null;

        DeviceInfoReader infoRead = new DeviceInfoReader(getDeviceType(), transport, READ_TIMEOUT_MS);
        byte[] info;
        try {
            info = infoRead.readInfo(DeviceInfoReader.InfoType.SerialNumber);
        } catch (SdkException e) {
            Logger2.LOG.beginEntry(TAG).appendMarkedInt(10478).appendInteger(e.errorCode)
                    .appendMarkedInt(10479).appendInteger(e.subCode).newLine();
            sdkInterface.setBtDeviceAlert(e.subCode);
            return null;
        }
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10480).appendText(CryptoUtils.toText(info)).newLine();
        return CryptoUtils.unwrap(info);
    }

    /**
     * True only in CONNECTED; CONNECTING reports false even though transceive accepts it.
     */
    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    /**
     * Tears down to UNINITIALIZED. Waiters are woken first: signalling discoveryCondition releases
     * a discoverDevices call that holds transferLock through its wait of up to 60 seconds, so
     * taking transferLock below does not stall that long. The transport reset and completeEnable
     * then run under transferLock, so no exchange is in progress. Unregistering the receivers lets
     * the next initialize register them again. When already UNINITIALIZED, it only logs.
     */
    public void disconnect() {
        if (state != ConnectionState.UNINITIALIZED) {
            try {
                commandLock.lock();
                commandSignal.signal();
            } finally {
                commandLock.unlock();
            }
            try {
                discoveryLock.lock();
                discoveryCondition.signal();
            } finally {
                discoveryLock.unlock();
            }
            try {
                transferLock.lock();
                transport.reset();
                connection.completeEnable();
            } finally {
                transferLock.unlock();
            }
            setState(ConnectionState.UNINITIALIZED);
            unregisterReceivers();
        } else {
            Logger2.LOG.beginEntry(TAG).appendMarkedInt(10468).newLine();
        }
    }

    /**
     * Scans and returns the names of bonded mIDentity devices as an Object array of Strings, or
     * null if initializing or enabling fails. Under transferLock it initializes if needed, enables
     * the adapter, schedules the adapter controller's disable timer, stops any running scan,
     * starts a new one and waits up to 60 seconds on discoveryCondition. The wait ends early when
     * discovery finishes, including when deviceReceiver cancels discovery after finding every
     * bonded mIDentity device. After a timeout or an interrupt, the names collected so far are
     * still returned.
     */
    public Object[] discoverDevices() {
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10443).appendEnum(state).newLine();
        try {
            transferLock.lock();
            if (state == ConnectionState.UNINITIALIZED) {
                try {
                    initialize();
                } catch (SdkException e) {
                    Logger2.LOG.beginEntry(TAG).appendMarkedInt(10444).appendInteger(e.errorCode)
                            .appendMarkedInt(10445).appendInteger(e.subCode).newLine();
                    sdkInterface.setBtDeviceAlert(e.subCode);
                    return null;
                }
            }

            try {
                connection.enableAdapter();
            } catch (SdkException e) {
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10446).appendInteger(e.errorCode)
                        .appendMarkedInt(10447).appendInteger(e.subCode).newLine();
                sdkInterface.setBtDeviceAlert(e.subCode);
                return null;
            }

            connection.scheduleDisableTimer();
            cancelDiscoveryAndWait();
            adapter.startDiscovery();
            try {
                discoveryLock.lock();
                discoveryCondition.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10448).appendThrowable(e).newLine();
            } finally {
                discoveryLock.unlock();
            }
        } finally {
            transferLock.unlock();
        }
        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10449).appendInteger(boundDeviceNames.size()).newLine();
        return boundDeviceNames.toArray();
    }

    /**
     * Handles remote-device broadcasts, but only for actions in deviceActions and devices with the
     * mIDentity name prefix. ACL disconnection drops the state to UNCONNECTED, so transceive
     * refuses later calls, and ACTION_FOUND collects names for discoverDevices; the other listed
     * actions only log or do nothing.
     */
    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger2.LOG.beginEntry(TAG).appendRaw(String.format("BtDeviceReceiver action: %s", action)).newLine();
            if (!deviceActions().contains(action))
                return;
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (!isMidentityDevice(device))
                return;
            String address;
            String btDeviceName;
            // Reading the address or the name can throw; any exception ends the connection in
            // FINAL_STATE with a general-exception alert.
            try {
                address = device.getAddress();
                btDeviceName = device.getName();
            } catch (Exception e) {
                failWithAlert(DeviceError.DEVICE_ERROR_GENERAL_EXCEPTION.getCode());
                return;
            }
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10494).newLine();
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                Logger2.LOG.beginEntry(TAG).appendMarkedInt(10495).newLine();
                setState(ConnectionState.UNCONNECTED);

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            } else if (BluetoothDevice.ACTION_CLASS_CHANGED.equals(action)) {
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Remember the names of found devices that are already bonded.
                Set<BluetoothDevice> bondedDeviceSet = adapter.getBondedDevices();
                // The name is added only when the found device's address matches a bonded device.
                for (BluetoothDevice bondedDevice : bondedDeviceSet) {
                    if (bondedDevice.getAddress().equals(address)) {
                        boundDeviceNames.add(btDeviceName);
                        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10496).appendText(btDeviceName).newLine();
                    }
                }
                // Stop discovery once every bonded mIDentity device has been found.
                Iterator<BluetoothDevice> iter = bondedDeviceSet.iterator();
                Set<BluetoothDevice> midentityDevices = new HashSet<>();
                while (iter.hasNext()) {
                    BluetoothDevice bondedDevice = iter.next();
                    if (BtDeviceController.isMidentityDevice(bondedDevice)) {
                        midentityDevices.add(bondedDevice);
                    }
                }
                // Example: with two bonded mIDentity devices, once both names are collected the
                // sizes are 2 and 2, so discovery is cancelled; that brings
                // ACTION_DISCOVERY_FINISHED and wakes discoverDevices before its 60-second limit.
                if (midentityDevices.size() == boundDeviceNames.size()) {
                    adapter.cancelDiscovery();
                }
            } else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
            }
        }
    };

    /**
     * Turns adapter broadcasts into condition signals. Discovery finishing wakes a waiter on
     * discoveryCondition, and discovery starting signals commandSignal and empties
     * boundDeviceNames for the new scan. The adapter turning on or off signals the static on or
     * off condition, and the transitional states only log.
     */
    private final BroadcastReceiver adapterReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger2.LOG.beginEntry(TAG).appendMarkedInt(10489).appendText(action).newLine();

            if (!adapterActions().contains(action))
                return;
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                try {
                    discoveryLock.lock();
                    discoveryCondition.signal();
                } finally {
                    discoveryLock.unlock();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                try {
                    commandLock.lock();
                    commandSignal.signal();
                    // Clearing on DISCOVERY_STARTED means names from the previous scan are dropped
                    // only once the new scan actually begins.
                    boundDeviceNames.clear();
                } finally {
                    commandLock.unlock();
                }
            } else if (BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED.equals(action)) {
            } else if (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(action)) {
            } else if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(action)) {
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // This local holds the adapter's reported state, not the connection state field; a
                // missing extra yields ERROR, which matches no case and is ignored.
                int state = intent.getIntExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10490).newLine();
                        // Records that no enable is pending before waking any thread waiting for
                        // the adapter to turn off.
                        connection.setEnableRequested(false);
                        try {
                            adapterOffLock.lock();
                            adapterOffCondition.signal();
                        } finally {
                            adapterOffLock.unlock();
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10492).newLine();
                        try {
                            adapterOnLock.lock();
                            adapterOnCondition.signal();
                        } finally {
                            adapterOnLock.unlock();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10491).newLine();
                        return;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logger2.LOG.beginEntry(TAG).appendMarkedInt(10493).newLine();
                        return;
                }
            }
        }
    };
}
