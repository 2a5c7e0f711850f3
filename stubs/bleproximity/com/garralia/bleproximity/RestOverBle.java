// A plain stand-in for the BLE proximity library's REST-over-BLE service, not the library itself.
// There is no radio here: the TV "in range" is the stubs/tv HTTPS server, named by the system
// properties bleproximity.tv.host (default 127.0.0.1:9000, where stubs/tv listens) and
// bleproximity.tv.mac (the TV's Bluetooth MAC). Advertising lets that TV connect (and pair, for
// target 0: the TV hands out an auth token at /pairing/bt/getauthtoken), each request sent is
// carried to the TV over HTTPS with that token, a wake-up goes to its /ble/wake, and every answer
// comes back through the same listener events the library reports, on the Handler the app gave.
package com.garralia.bleproximity;

import android.content.Context;
import android.os.Handler;

import com.garralia.bleproximity.db.BleDevice;
import com.garralia.bleproximity.db.BleDeviceDatabase;
import com.garralia.bleproximity.listener.BLEServerListener;
import com.garralia.bleproximity.listener.WakeOnBleCallback;
import com.garralia.bleproximity.util.RestConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class RestOverBle {

    public static class RestBleService {
        public enum SessionType {MULTI_SESSION_NO_INTERRUPT}

        public enum WakeupType {BLE}

        public enum TVInfoType {}

        public enum RestType {RESPONSE}

        public enum UNIQUE_ID {ANDROID_ID}

        /** Replies longer than one BLE packet are reported in packets of this size. */
        private static final int PACKET_SIZE = 512;
        private static final int NOT_ADVERTISING = Integer.MIN_VALUE;

        private final Handler handler;
        private final BleDeviceDatabase database = new BleDeviceDatabase();
        /** Each advertisement, request and wake-up runs on its own thread, as radio traffic. */
        private final ExecutorService radio = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ble-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        private BLEServerListener listener;
        /** Bumped by every start and terminate, so late events of an old session are dropped. */
        private volatile int session;
        private volatile boolean connected;
        private volatile BleDevice linkedDevice;
        private volatile int advertisingTargetId = NOT_ADVERTISING;
        private volatile int sequence;

        public RestBleService(Context context, SessionType sessionType, Handler handler) {
            this.handler = handler;
        }

        public BleDeviceDatabase getDatabase() {
            return database;
        }

        public void registerListener(BLEServerListener listener) {
            this.listener = listener;
        }

        public boolean isConnected() {
            return connected;
        }

        public int getAdvertisingTargetId() {
            return advertisingTargetId;
        }

        public void terminate() {
            session++;
            connected = false;
            linkedDevice = null;
            advertisingTargetId = NOT_ADVERTISING;
        }

        /**
         * Target 0 lets the TV in range pair, -1 takes it if it is paired, -2 takes the last
         * connected TV and a positive ID the TV stored under it. Nobody answers when the TV in
         * range is not the one advertised for.
         */
        public boolean startAdvertising(final PairingSettings settings) {
            final int startedSession = ++session;
            connected = false;
            linkedDevice = null;
            advertisingTargetId = settings.getTargetId();
            radio.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean pairing = settings.getTargetId() == 0;
                    final BleDevice device = pairing ? database.pair(tvMac(), requestPairingToken()) : findDevice(settings.getTargetId());
                    if (device == null || !device.getMac().equalsIgnoreCase(tvMac())) {
                        return;
                    }

                    post(startedSession, new Runnable() {
                        @Override
                        public void run() {
                            linkedDevice = device;
                            connected = true;
                            database.setLastConnected(device);
                            listener.onGATTConnect();
                            listener.onRestConnected();
                            if (pairing) {
                                listener.onRestPairing();
                            }
                            listener.onRestEstablished(device);
                        }
                    });
                }
            });
            return true;
        }

        /** Returns the sequence number of the request, or -1 when no TV is connected. */
        public int sendRequest(final RestConstants.RestRequestType type, final String path, final String body) {
            final BleDevice device = linkedDevice;
            if (!connected || device == null) {
                return -1;
            }

            final int sequenceNum = ++sequence;
            final int sentSession = session;
            radio.execute(new Runnable() {
                @Override
                public void run() {
                    carry(sentSession, sequenceNum, device, type, path, body);
                }
            });
            return sequenceNum;
        }

        /** Wakes the TV stored under targetId: it powers on and its GATT link comes up. */
        public void wakeUp(final int targetId, final WakeupType wakeupType, String wifiMac, String ethernetMac, WakeOnBleCallback callback) {
            final int wakeSession = session;
            radio.execute(new Runnable() {
                @Override
                public void run() {
                    final BleDevice device = findDevice(targetId);
                    if (device == null || !device.getMac().equalsIgnoreCase(tvMac())) {
                        post(wakeSession, new Runnable() {
                            @Override
                            public void run() {
                                listener.onRestError(RestConstants.RestError.FAILURE);
                            }
                        });
                        return;
                    }

                    post(wakeSession, new Runnable() {
                        @Override
                        public void run() {
                            listener.onRestPowerOn(wakeupType);
                        }
                    });
                    final boolean woke = powerOn(device);
                    post(wakeSession, new Runnable() {
                        @Override
                        public void run() {
                            if (woke) {
                                linkedDevice = device;
                                listener.onGATTConnect();
                            } else {
                                listener.onRestError(RestConstants.RestError.BLUETOOTH_DISCONNECTED_ERROR);
                            }
                        }
                    });
                }
            });
        }

        private BleDevice findDevice(int targetId) {
            if (targetId == -2) {
                return database.lastConnected();
            } else if (targetId <= 0) {
                return database.findByMac(tvMac());
            }
            return database.deviceByTargetId(targetId);
        }

        private void carry(int sentSession, final int sequenceNum, BleDevice device, final RestConstants.RestRequestType type, final String path, String body) {
            final int code;
            final String reply;
            try {
                HttpsURLConnection connection = open(path, device);
                connection.setRequestMethod(type == RestConstants.RestRequestType.GET ? "GET" : "PUT");
                if (type != RestConstants.RestRequestType.GET && body != null && !body.equals("null")) {
                    write(connection, body);
                }
                code = connection.getResponseCode();
                reply = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            } catch (IOException e) {
                dropLink(sentSession, sequenceNum);
                return;
            }

            final int total = reply.getBytes(StandardCharsets.UTF_8).length;
            for (int bytes = PACKET_SIZE; bytes < total; bytes += PACKET_SIZE) {
                final int received = bytes;
                post(sentSession, new Runnable() {
                    @Override
                    public void run() {
                        listener.onRestProgress(sequenceNum, RestType.RESPONSE, received, total);
                    }
                });
            }
            post(sentSession, new Runnable() {
                @Override
                public void run() {
                    // Only the latest request is on the link; a late answer to an older one is lost.
                    if (sequenceNum == sequence) {
                        listener.onRestResponse(sequenceNum, code, type, path, reply);
                    }
                }
            });
        }

        /** A TV that no longer answers has left: the link drops with the request on it. */
        private void dropLink(int sentSession, final int sequenceNum) {
            post(sentSession, new Runnable() {
                @Override
                public void run() {
                    if (sequenceNum != sequence) {
                        return;
                    }
                    connected = false;
                    linkedDevice = null;
                    listener.onRestError(RestConstants.RestError.BLUETOOTH_DISCONNECTED_ERROR);
                    listener.onGATTDisconnect();
                }
            });
        }

        /** A TV that pairs over BLE hands out the token the requests carried for it are sent with. */
        private static String requestPairingToken() {
            try {
                HttpsURLConnection connection = open("/pairing/bt/getauthtoken", null);
                connection.setRequestMethod("PUT");
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                JsonObject reply = JsonParser.parseString(read(connection.getInputStream())).getAsJsonObject();
                return reply.getAsJsonArray("ITEMS").get(0).getAsJsonObject().get("VALUE").getAsString();
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        /** The TV's BLE chip stays awake while the TV is off, and switches it on. */
        private static boolean powerOn(BleDevice device) {
            try {
                HttpsURLConnection connection = open("/ble/wake", device);
                connection.setRequestMethod("PUT");
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (IOException e) {
                return false;
            }
        }

        private void post(final int eventSession, final Runnable event) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventSession == session && listener != null) {
                        event.run();
                    }
                }
            });
        }

        private static String tvMac() {
            return System.getProperty("bleproximity.tv.mac", "02:00:00:00:00:01");
        }

        private static HttpsURLConnection open(String path, BleDevice device) throws IOException {
            String host = System.getProperty("bleproximity.tv.host", "127.0.0.1:9000");
            // A request given as a full URL goes to that URL's path, as a bare path does.
            String file = new URL(new URL("https://" + host + "/"), path).getFile();
            HttpsURLConnection connection = (HttpsURLConnection) new URL("https://" + host + file).openConnection();
            // The link to a paired TV is trusted as it is; its HTTPS certificate is self-signed.
            connection.setSSLSocketFactory(TRUST_PAIRED_TV);
            connection.setHostnameVerifier((hostname, session) -> true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (device != null && device.getAuthToken() != null) {
                connection.setRequestProperty("AUTH", device.getAuthToken());
            }
            return connection;
        }

        private static void write(HttpsURLConnection connection, String body) throws IOException {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }

        private static String read(InputStream in) throws IOException {
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try (InputStream stream = in) {
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }

        private static final SSLSocketFactory TRUST_PAIRED_TV = trustAll();

        private static SSLSocketFactory trustAll() {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }}, null);
                return context.getSocketFactory();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class PairingSettings {
        private final int targetId;
        private final RestBleService.UNIQUE_ID uniqueId;
        private final boolean enableIndications;
        private final int deltaRssi;
        private final boolean deltaRssiOverride;
        private final boolean rssiMeter;
        private final int securityLevel;

        private PairingSettings(Builder builder) {
            targetId = builder.targetId;
            uniqueId = builder.uniqueId;
            enableIndications = builder.enableIndications;
            deltaRssi = builder.deltaRssi;
            deltaRssiOverride = builder.deltaRssiOverride;
            rssiMeter = builder.rssiMeter;
            securityLevel = builder.securityLevel;
        }

        public static Builder builder() {
            return new Builder();
        }

        public int getTargetId() {
            return targetId;
        }

        @Override
        public String toString() {
            return "targetId=" + targetId + "\nuniqueId=" + uniqueId + "\nenableIndications=" + enableIndications
                    + "\ndeltaRssi=" + deltaRssi + "\ndeltaRssiOverride=" + deltaRssiOverride
                    + "\nrssiMeter=" + rssiMeter + "\nsecurityLevel=" + securityLevel;
        }

        public static class Builder {
            private int targetId;
            private RestBleService.UNIQUE_ID uniqueId;
            private boolean enableIndications;
            private int deltaRssi;
            private boolean deltaRssiOverride;
            private boolean rssiMeter;
            private int securityLevel;

            public Builder setTargetId(int targetId) {
                this.targetId = targetId;
                return this;
            }

            public Builder setUniqueId(RestBleService.UNIQUE_ID uniqueId) {
                this.uniqueId = uniqueId;
                return this;
            }

            public Builder setEnableIndications(boolean enableIndications) {
                this.enableIndications = enableIndications;
                return this;
            }

            public Builder setDeltaRssi(int deltaRssi) {
                this.deltaRssi = deltaRssi;
                return this;
            }

            public Builder setDeltaRssiOverride(boolean deltaRssiOverride) {
                this.deltaRssiOverride = deltaRssiOverride;
                return this;
            }

            public Builder setRssiMeter(boolean rssiMeter) {
                this.rssiMeter = rssiMeter;
                return this;
            }

            public Builder setSecurityLevel(int securityLevel) {
                this.securityLevel = securityLevel;
                return this;
            }

            public PairingSettings build() {
                return new PairingSettings(this);
            }
        }
    }
}
