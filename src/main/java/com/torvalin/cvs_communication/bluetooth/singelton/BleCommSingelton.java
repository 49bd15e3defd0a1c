/*
 * Wraps one RxAndroidBle client that scans for BLE devices, holds one connection at a time and
 * writes 7-byte commands to a characteristic. Each result goes to listener callbacks on the main
 * thread. Builder.buildSingleton must run before getInstance, and it also installs a process-wide
 * RxJava error handler. establishConnection stores a shared connection observable;
 * writeCharacteristic later takes its current connection from that observable, and
 * triggerDisconnect ends it through a subject. sendStatus chains connect, an unlock write built
 * from the device name, a user-data write and a disconnect, with 100 ms delays between steps, and
 * uses the mConnecting flag so only one send runs at a time.
 */
package com.torvalin.cvs_communication.bluetooth.singelton;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.R;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.bluetooth.ScanExceptionHandler;
import com.torvalin.cvs_communication.bluetooth.models.BleDeviceCustom;
import com.jakewharton.rx.ReplayingShare;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.Timeout;
import com.polidea.rxandroidble2.exceptions.BleException;
import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.polidea.rxandroidble2.internal.RxBleLog;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.PublishSubject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class BleCommSingelton {
    /**
     * Assigned only by Builder.buildSingleton; a later build replaces it, and the earlier
     * instance's subscriptions stay as they are unless destroy was called on it.
     */
    private static BleCommSingelton mInstance;
    private static final int SCAN_REQUEST_CODE = 42;
    private Context mContext;
    private static final String TAG = BleCommSingelton.class.getSimpleName();
    private BTSendStatusListener mSendStatusListener;
    /**
     * Set to true when sendStatus starts a connection. It is cleared by each terminal callback of
     * that send, or by clearConnectingStatus for the same MAC. While it is true, further
     * sendStatus calls only report onBusy.
     */
    private boolean mConnecting = false;
    private BTListener mListener;
    private BTConnectListener mConnectListener;
    private BTScanListener mScanListener;
    private BTWriteListener mWriteListener;
    /**
     * Emitting here completes every connection stream built by prepareConnectionObservable through
     * takeUntil. Because a PublishSubject only reaches current subscribers, a connection
     * subscribed after an emission is unaffected by it.
     */
    private PublishSubject<Boolean> mDisconnectTriggerSubject =  PublishSubject.create();
    private RxBleClient mRxBleClient;
    protected RxBleDevice mRxBleDevice;
    protected Disposable scanDisposable;
    private Disposable stateDisposable;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private Disposable mConnectionDisposable;
    /**
     * Shared through ReplayingShare, so writeCharacteristic can subscribe again and receive the
     * already-open connection without opening a second one.
     */
    private Observable<RxBleConnection> mConnectionObservable;
    protected List<ScanResult> data = new ArrayList<>();
    /**
     * Orders scan results lexicographically by MAC address string.
     */
    private static final Comparator<ScanResult> SORTING_COMPARATOR = (lhs, rhs) -> lhs.getBleDevice().getMacAddress().compareTo(rhs.getBleDevice().getMacAddress());
    /**
     * Holds the device from the latest sendStatus call, whether or not that call found the
     * instance busy; clearConnectingStatus compares MACs against it.
     */
    private BleDeviceCustom lastBleDeviceCustom = null;

    /**
     * Performs no lazy creation, so any call before Builder.buildSingleton throws
     * IllegalStateException.
     */
    public static BleCommSingelton getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException("BTSingleton has not been initialized. Use BTSingleton.Builder");
        }
        return mInstance;
    }

    public void setBTListener(BTListener listener) {
        this.mListener = listener;
    }
    /**
     * Reached only through buildSingleton, which has already rejected a null context. The error
     * handler is global for RxJava: an UndeliverableException caused by a BleException, such as a
     * BLE error arriving after its subscriber was disposed, is logged at verbose level and
     * dropped. Any other undeliverable error is rethrown inside a RuntimeException.
     */
    private BleCommSingelton(Builder builder) {
        mContext = builder.context;
        mListener = builder.btListener;
        mRxBleClient = RxBleClient.create(mContext);
        RxBleClient.setLogLevel(RxBleLog.VERBOSE);
        RxJavaPlugins.setErrorHandler(throwable -> {
            if (throwable instanceof UndeliverableException && throwable.getCause() instanceof BleException) {
                Timber.v(throwable, "Suppressed UndeliverableException");
                return;
            }
            throw new RuntimeException("Unexpected Throwable in RxJavaPlugins error handler", throwable);
        });
    }

    /**
     * Shows the system dialog that asks the user to enable Bluetooth; the answer reaches the
     * activity's onActivityResult with request code 1.
     */
    public void turnOn(Activity activity) {
        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, 1);
    }

    /**
     * Only looks up the device object for the MAC and opens no connection; every later
     * getBleDevice call returns this device.
     */
    public void connectWithMac(String mac) {
        mRxBleDevice = mRxBleClient.getBleDevice(mac);
    }


    /**
     * Stores the listener, selects the device, builds the connection observable and subscribes to
     * it. The listener gets at most one callback, because success, failure and completion each
     * clear mConnectListener after calling it.
     */
    public void establishConnection(String mac, BTConnectListener btConnectListener) {
        mConnectListener = btConnectListener;
        connectWithMac(mac);
        mConnectionObservable = prepareConnectionObservable();
        // The state subscription is made before the connection subscription, so state changes from
        // the very first attempt are observed. The previous connection's state subscription is
        // released first.
        if (stateDisposable != null) stateDisposable.dispose();
        stateDisposable = this.getInstance().getBleDevice().observeConnectionStateChanges()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onConnectionStateChange);
        // Subscribing is what opens the connection, and the link stays up while this subscription
        // lives; disposing it or firing mDisconnectTriggerSubject closes it. Callbacks run on the
        // main thread.
        mConnectionDisposable = mConnectionObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(rxBleConnection -> {
                    Log.e(TAG, "Hey, connection has been established!");
                    if (mConnectListener != null) mConnectListener.onConnectSuccess();
                    mConnectListener = null;
                }, throwable -> onConnectionFailure(throwable),
                        () -> onConnectionFinished()
                );
        // Added to the composite so that destroy also releases it along with any outstanding
        // writes.
        mCompositeDisposable.add(mConnectionDisposable);
    }

    /**
     * The Throwable's toString becomes the error text, for example when the 5 second connection
     * timeout expires or the link drops.
     */
    private void onConnectionFailure(Throwable throwable) {
        StaticObject.saveToLog(mContext, TAG, "onConnectionFailure " + throwable);
        if (mConnectListener != null) mConnectListener.onConnectFailure("" + throwable);
        mConnectListener = null;
    }

    /**
     * Runs when the connection stream completes, which takeUntil causes when
     * mDisconnectTriggerSubject emits. After a success the listener is already null, so an
     * ordinary disconnect reports nothing here.
     */
    private void onConnectionFinished() {
        StaticObject.saveToLog(mContext, TAG, "Connection finished: ");
        if (mConnectListener != null) mConnectListener.onConnectFinished();
        mConnectListener = null;
    }

    /**
     * autoConnect false makes a direct attempt bounded by the 5 second Timeout. ReplayingShare
     * keeps the latest RxBleConnection and shares one upstream subscription among all subscribers.
     */
    private Observable<RxBleConnection> prepareConnectionObservable() {
        return this.getInstance().getBleDevice()
                .establishConnection(false, new Timeout(5L, TimeUnit.SECONDS))
                .takeUntil(mDisconnectTriggerSubject)
                .compose(ReplayingShare.instance());
    }



    /**
     * Reads the state synchronously. It returns false before any connectWithMac call and also
     * while the device is CONNECTING or DISCONNECTING.
     */
    public boolean isConnected() {
        if (this.getInstance().getBleDevice() == null)
            return false;
        else
            return this.getInstance().getBleDevice().getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
    }

    /**
     * The emission comes first, so the stream completes through takeUntil and onConnectionFinished
     * runs before the subscription is disposed. Disposing an already finished disposable has no
     * further effect.
     */
    public void triggerDisconnect() {
        mDisconnectTriggerSubject.onNext(true);
        if (mConnectionDisposable != null)
            mConnectionDisposable.dispose();
    }


    /**
     * Stops any previous scan before starting. The empty ScanFilter matches every device, and
     * CALLBACK_TYPE_ALL_MATCHES reports every advertisement, so one device reaches onScanSuccess
     * many times. The scan runs until stopScan, a new scan or an error, and doFinally then clears
     * scanDisposable.
     */
    public void scanAll(BTScanListener btScanListener) {
        mScanListener = btScanListener;
        data = new ArrayList<>();
        disposeScan();
        scanDisposable = mRxBleClient.scanBleDevices(
                new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                        .build(),
                new ScanFilter.Builder()
                        .build()
        )
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::disposeScan)
                .subscribe(this::onScanSuccess, this::onScanFailure);
    }

    /**
     * Works like scanAll but keeps only devices advertising the given service UUID. A malformed
     * UUID string throws from ParcelUuid.fromString after the previous scan has already been
     * stopped and the listener replaced.
     */
    public void scanUUID(String serviceUuid, BTScanListener btScanListener) {
        mScanListener = btScanListener;
        data = new ArrayList<>();
        disposeScan();
        scanDisposable = mRxBleClient.scanBleDevices(
                new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                        .build(),
                new ScanFilter.Builder()
                        .setServiceUuid(ParcelUuid.fromString(serviceUuid))
                        .build()
        )
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::disposeScan)
                .subscribe(this::onScanSuccess, this::onScanFailure);
    }

    public void stopScan() {
        disposeScan();
    }

    /**
     * Also runs from doFinally. Setting the field to null means repeated calls find nothing to
     * dispose.
     */
    void disposeScan() {
        if (scanDisposable != null)
            scanDisposable.dispose();
        scanDisposable = null;
    }

    /**
     * Passes every result on unchanged, on the main thread.
     */
    protected void onScanSuccess(ScanResult bleScanResult) {
        if (mScanListener != null) mScanListener.onScanSuccess(bleScanResult);
    }


    /**
     * Only a BleScanException gets specific text from ScanExceptionHandler. Any other error, or a
     * null text, falls back to the bluetooth_error_unknown string. The listener is then dropped,
     * so it receives no further callbacks.
     */
    private void onScanFailure(Throwable throwable) {
        String errorMsg = null;
        if (throwable instanceof BleScanException) {
            errorMsg = ScanExceptionHandler.getStringFromException(mContext, (BleScanException) throwable);
            StaticObject.saveToLog(mContext, TAG,"onScanFailure: " + ScanExceptionHandler.getStringFromException(mContext, (BleScanException) throwable));
        }
        if (errorMsg == null)
            errorMsg = mContext.getResources().getString(R.string.bluetooth_error_unknown);
        if (mScanListener != null) {
            mScanListener.onScanFailure(errorMsg);
            scanDisposable.dispose();
        }
        mScanListener = null;
    }

    public RxBleDevice getBleDevice() {
        return mRxBleDevice;
    }


    public RxBleClient getBleClient() {
        return mRxBleClient;
    }

    private void onConnectionStateChange(RxBleConnection.RxBleConnectionState newState) {

    }


    /**
     * Writes two lowercase hex digits per byte. A negative byte prints in unsigned form, so {1,
     * (byte)-1} gives "01ff".
     */
    private String byteToHex(byte[] data) {
        Formatter formatter = new Formatter();
        for (byte b : data) {
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    /**
     * A null array is only logged, and no listener callback runs. The connected check reads the
     * device state; firstOrError then takes the replayed connection from mConnectionObservable.
     * When the device is not connected, the failure is reported synchronously, before this method
     * returns.
     */
    public void writeCharacteristic(byte[] data, UUID characteristicUUID, BTWriteListener btWriteListener) {
        if(data == null){
            StaticObject.saveToLog(mContext, TAG, "writeCharacteristic: no data");
            return;
        }
        if(StaticObject.fullLog)
            StaticObject.saveToLog(mContext, TAG,"Write Characteristic " + byteToHex(data));
        mWriteListener = btWriteListener;
        if(isConnected()) {
            Disposable writeDisposable = mConnectionObservable
                    .firstOrError()
                    .flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(characteristicUUID, data))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            bytes -> onWriteSuccess(),
                            this::onWriteFailure
                    );
            mCompositeDisposable.add(writeDisposable);
        } else{
            StaticObject.saveToLog(mContext, TAG, "writeCharacteristic: Device not connected");
            if(mWriteListener!=null) mWriteListener.onWriteFailure("writeCharacteristic: Device not connected");
        }
    }

    /**
     * The throwable's toString is passed as the error text.
     */
    private void onWriteFailure(Throwable throwable) {
        StaticObject.saveToLog(mContext, TAG, "onWriteFailure: " + throwable);
        if(mWriteListener!=null) mWriteListener.onWriteFailure("" + throwable);
    }

    private void onWriteSuccess() {
        if(StaticObject.fullLog)
            StaticObject.saveToLog(mContext, TAG,"onWriteSuccess");
        if(mWriteListener!=null) mWriteListener.onWriteSuccess();
    }

    /**
     * Tears down in order: disconnect, scan, then every collected subscription. Any exception ends
     * the sequence without a report. Once the composite is disposed, RxJava disposes anything
     * added to it later straight away.
     */
    public void destroy(){
        try {
            triggerDisconnect();
            disposeScan();
            mCompositeDisposable.dispose();
            mConnectionDisposable.dispose();
        } catch (Exception ex){}
    }


    /**
     * The lock guards only the check-and-set of mConnecting; the callbacks below run later on the
     * main thread, outside it. mSendStatusListener is replaced only when a send actually starts,
     * so a busy call leaves the running send's listener in place. Each terminal path triggers a
     * disconnect, clears mConnecting and reports exactly one outcome.
     */
    public void sendStatus(BleDeviceCustom device, BTSendStatusListener btSendStatusListener){
        synchronized (BleCommSingelton.this) {
            lastBleDeviceCustom = device;
            StaticObject.saveToLog(mContext, TAG, "Check if busy [" + device.mNumOfTry + "]: " + device.mMacAddress);
            if (mConnecting == true) {
                StaticObject.saveToLog(mContext, TAG,  "Device " + device.mMacAddress + " connecting postpone (busy)");
                if(btSendStatusListener!=null) btSendStatusListener.onBusy();
            } else {
                mSendStatusListener = btSendStatusListener;
                mConnecting = true;
                StaticObject.saveToLog(mContext, TAG,  "Connecting to [" + device.mNumOfTry + "]: " + device.mMacAddress);
                // Sequence: connect, authenticate with the code from the device name, send user data, disconnect
                BleCommSingelton.this.getInstance().establishConnection(device.mMacAddress, new BleCommSingelton.BTConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        StaticObject.saveToLog(mContext, TAG,"Connected: " + BleCommSingelton.this.getBleDevice().getName());
                        // new Handler() binds to the current thread's looper, which is the main
                        // thread here because of observeOn. The 100 ms delay separates the
                        // connection from the first write.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The name comes from the connected device; a null name takes the
                                // "Wrong device name!" path in writeUnlockData.
                                BleCommSingelton.this.writeUnlockData(BleCommSingelton.this.getBleDevice().getName(), new BleCommSingelton.BTWriteListener() {
                                    @Override
                                    public void onWriteSuccess() {
                                        StaticObject.saveToLog(mContext, TAG,"Authenticate: " + BleCommSingelton.this.getBleDevice().getName());
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Without a driver id no user data is written; the
                                                // send fails with "Wrong id!" and disconnects.
                                                if(StaticObject.GPSDriverID!=null && !StaticObject.GPSDriverID.equals("")) {
                                                    // The rssi from the device's last scan is passed on
                                                    // and truncated to one byte by writeUserData.
                                                    BleCommSingelton.this.writeUserData(Integer.parseInt(StaticObject.GPSDriverID), device.mLastRssi, PrefUtils.getUserType(mContext), new BleCommSingelton.BTWriteListener() {
                                                        @Override
                                                        public void onWriteSuccess() {
                                                            StaticObject.saveToLog(mContext, TAG,"SentData: " + BleCommSingelton.this.getBleDevice().getName());
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The disconnect is triggered before mConnecting is
                                                                // cleared and onSuccess is reported, so a send that
                                                                // onSuccess starts keeps its own connection.
                                                                StaticObject.saveToLog(mContext, TAG,"Disconnected: " + BleCommSingelton.this.getBleDevice().getName());
                                                                BleCommSingelton.this.getInstance().triggerDisconnect();
                                                                mConnecting = false;
                                                                if(mSendStatusListener!=null) mSendStatusListener.onSuccess();
                                                             }
                                                         }, 100L);
                                                        }
                                                        @Override
                                                        public void onWriteFailure(String error) {
                                                            BleCommSingelton.this.getInstance().triggerDisconnect();
                                                            mConnecting = false;
                                                            if(mSendStatusListener!=null) mSendStatusListener.onFailure(error);
                                                        }
                                                    });
                                                } else {
                                                    BleCommSingelton.this.getInstance().triggerDisconnect();
                                                    mConnecting = false;
                                                    if(mSendStatusListener!=null) mSendStatusListener.onFailure("Wrong id!");
                                                }
                                            }
                                        }, 100L);
                                    }
                                    @Override
                                    public void onWriteFailure(String error) {
                                        BleCommSingelton.this.getInstance().triggerDisconnect();
                                        mConnecting = false;
                                        if(mSendStatusListener!=null) mSendStatusListener.onFailure(error);
                                    }
                                });
                            }
                        }, 100L);

                    }
                    @Override
                    public void onConnectFailure(String error) {
                        // Covers connection errors such as the 5 second timeout, and reports the
                        // throwable's text.
                        BleCommSingelton.this.getInstance().triggerDisconnect();
                        mConnecting = false;
                        if(mSendStatusListener!=null) mSendStatusListener.onFailure(error);
                    }
                    @Override
                    public void onConnectFinished() {
                        // Reached only when the connection stream completes before
                        // onConnectSuccess, because success clears the connect listener; it
                        // reports failure with an empty string.
                        BleCommSingelton.this.getInstance().triggerDisconnect();
                        mConnecting = false;
                        if(mSendStatusListener!=null) mSendStatusListener.onFailure("");
                    }
                });
            }
        }
    }


    /**
     * Uses the text after the first underscore up to the next one, which must be exactly 6
     * characters long. For example, "ABC_123456" sends 1 followed by the ASCII bytes of '1' to
     * '6'. "ABC_123456_X" sends the same code, while "ABC_12345" fails with "Wrong device name!".
     */
    private void writeUnlockData(String deviceName, BleCommSingelton.BTWriteListener btWriteListener) {
        if (deviceName == null || deviceName.equals("")) {
            StaticObject.saveToLog(mContext, TAG, "Wrong device name!");
            if (btWriteListener != null) btWriteListener.onWriteFailure("Wrong device name!");
        } else if (deviceName.contains("_")) {
            // The limit of -1 keeps trailing empty parts, so "NAME_" yields ["NAME", ""]. The
            // contains check guarantees that index 1 exists, and the empty code is then rejected
            // below.
            String[] result = deviceName.split("_", -1);
            String code = result[1];
            if (code != null && !code.equals("") && code.length() == 6) {
                byte[] codeBytes = code.getBytes();
                byte[] deviceData = new byte[7];
                deviceData[0] = 1;
                deviceData[1] = codeBytes[0];
                deviceData[2] = codeBytes[1];
                deviceData[3] = codeBytes[2];
                deviceData[4] = codeBytes[3];
                deviceData[5] = codeBytes[4];
                deviceData[6] = codeBytes[5];
                BleCommSingelton.this.getInstance().writeCharacteristic(deviceData, UUID.fromString(BluetoothSingleton.Write_UUID), btWriteListener);
            } else {
                StaticObject.saveToLog(mContext, TAG, "Wrong device name!");
                if (btWriteListener != null)
                    btWriteListener.onWriteFailure("Wrong device name!");
            }
        } else {
            StaticObject.saveToLog(mContext, TAG, "Wrong device name!");
            if (btWriteListener != null) btWriteListener.onWriteFailure("Wrong device name!");
        }
    }

    /**
     * Packs opcode 5, the driver id as 4 little-endian bytes, the user type and the rssi. For
     * example, id 258, type 2 and rssi -60 give {5, 0x02, 0x01, 0x00, 0x00, 0x02, 0xC4}. An id of
     * -1 is rejected, and any exception while building or sending is reported as "Wrong id!".
     */
    private void writeUserData(int driverId, int rssi, int userType, BleCommSingelton.BTWriteListener btWriteListener) {
        try {
            if(driverId!=-1) {
                byte[] driverIdBytes = intToLittleEndian(driverId);
                byte[] deviceData = new byte[7];
                deviceData[0] = 5;
                deviceData[1] = driverIdBytes[0];
                deviceData[2] = driverIdBytes[1];
                deviceData[3] = driverIdBytes[2];
                deviceData[4] = driverIdBytes[3];
                deviceData[5] = (byte)userType;
                deviceData[6] = (byte)rssi;
                BleCommSingelton.this.getInstance().writeCharacteristic(deviceData, UUID.fromString(BluetoothSingleton.Write_UUID), btWriteListener);
            } else {
                StaticObject.saveToLog(mContext, TAG,"Wrong id!");
                if(btWriteListener!=null) btWriteListener.onWriteFailure("Wrong id!");
            }
        } catch (Exception e){
            StaticObject.saveToLog(mContext, TAG,"Wrong id!");
            if(btWriteListener!=null) btWriteListener.onWriteFailure("Wrong id!");
        }
    }

    /**
     * Returns the four bytes least significant first: 258 gives {0x02, 0x01, 0x00, 0x00}, and -2
     * gives {0xFE, 0xFF, 0xFF, 0xFF} in two's complement.
     */
    private static byte[] intToLittleEndian(int numero) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(numero);
        return bb.array();
    }


    /**
     * establishConnection calls at most one of these per connection attempt.
     */
    public interface BTConnectListener {
        void onConnectSuccess();

        void onConnectFailure(String error);

        void onConnectFinished();
    }


    /**
     * Clears the busy flag only when the MAC equals that of the latest sendStatus device, by exact
     * case-sensitive string equality. A null device or MAC leaves the flag unchanged. It neither
     * disconnects nor notifies any listener.
     */
    public void clearConnectingStatus(BleDeviceCustom device){
        if (device != null && device.mMacAddress != null) {
            if (lastBleDeviceCustom != null && lastBleDeviceCustom.mMacAddress != null) {
                if (device.mMacAddress.equals(lastBleDeviceCustom.mMacAddress))
                    mConnecting = false;
            }
        }
    }


    /**
     * onBusy means another send is running. onSuccess comes after the disconnect has been
     * triggered. onFailure carries the throwable text, "Wrong device name!", "Wrong id!" or an
     * empty string when the connection ended early.
     */
    public interface BTSendStatusListener{
        void onBusy();

        void onSuccess();

        void onFailure(String error);
    }

    /**
     * The error text is either a throwable's toString or one of the fixed messages from the write
     * helpers.
     */
    public interface BTWriteListener {
        void onWriteSuccess();

        void onWriteFailure(String error);
    }

    /**
     * Both callbacks run on the main thread; onScanFailure receives text already resolved from
     * resources.
     */
    public interface BTScanListener {
        void onScanSuccess(ScanResult bleScanResult);

        void onScanFailure(String error);
    }


    /**
     * Collects settings for buildSingleton, which returns nothing; the instance is then read
     * through getInstance.
     */
    public static class Builder {

        private BTListener btListener;
        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setBTListener(BTListener listener) {
            this.btListener = listener;
            return this;
        }

        /**
         * Each call creates a new instance with a new RxBleClient and installs the global error
         * handler again.
         */
        public void buildSingleton() {
            if (context == null) {
                throw new IllegalArgumentException("Context must be defined");
            }
            mInstance = new BleCommSingelton(this);
        }
    }

    public interface BTListener {

        void onReconnect();

        void onNotify(int errorCode, String value);

        void onConnectionError(int errorCode);

        void onConnectionSuccess();

        void onDisconnect();
    }

}
