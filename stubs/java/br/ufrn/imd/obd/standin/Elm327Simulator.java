package br.ufrn.imd.obd.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the OBD-II adapter itself (an ELM327 on Bluetooth, a device that is not here). It
 * answers ELM327 requests on a pair of streams, on its own thread: it reads requests ending in
 * "\r" from {@code requests} and writes the replies, each ending with an empty line and the '>'
 * prompt, to {@code replies}.
 * - AT Z / AT I: version line; AT E0/E1, L0/L1, S0/S1, H0/H1 (echo, line feeds, spaces, headers),
 *   AT SP n, AT AT n: "OK"; any other AT request: "?". An empty request repeats the last one.
 * - 01 0C: engine speed from {@link #setRpm}; 01 05 / 01 0F / 01 46: coolant, intake air and
 *   ambient air temperature; other mode 01 PIDs and other modes: "NO DATA".
 * - Like the chip after power-up, echo is on, spaces are on and headers are off; with protocol
 *   auto (AT SP 0) the first car request is preceded by "SEARCHING...". With
 *   {@link #setCarConnected}(false) car requests answer "UNABLE TO CONNECT".
 * - Each reply waits {@link #setReplyDelayMillis} first (50 ms by default, about a real adapter's
 *   pace).
 *
 * To join it to Robolectric's Bluetooth socket (Robolectric 4.18.1; in a test):
 * <pre>
 *   BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
 *           .createRfcommSocketToServiceRecord(uuid);   // every device hands out this same socket
 *   ShadowBluetoothSocket shadow = Shadows.shadowOf(socket);
 *   Elm327Simulator adapter = new Elm327Simulator(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
 *   adapter.start();
 * </pre>
 * What the app writes to socket.getOutputStream() arrives on getOutputStreamSink(); what is written
 * to getInputStreamFeeder() is read from socket.getInputStream().
 */
public class Elm327Simulator implements Runnable {

    private static final String VERSION = "ELM327 v1.5";

    private final InputStream requests;
    private final OutputStream replies;
    private final List<String> receivedRequests = Collections.synchronizedList(new ArrayList<>());

    private volatile float rpm = 800f;
    private volatile int coolantTemperature = 90;
    private volatile int intakeAirTemperature = 30;
    private volatile int ambientAirTemperature = 20;
    private volatile boolean carConnected = true;
    private volatile long replyDelayMillis = 50;
    private volatile boolean running;
    private Thread thread;

    // Adapter settings, changed by AT requests (only the simulator thread touches them).
    private boolean echo;
    private boolean lineFeeds;
    private boolean spaces;
    private boolean headers;
    private boolean autoProtocol;
    private boolean protocolFound;
    private String lastRequest = "";

    public Elm327Simulator(InputStream requests, OutputStream replies) {
        this.requests = requests;
        this.replies = replies;
        reset();
    }

    /** Engine speed that "01 0C" reports, in rpm (0 .. 16383.75). */
    public void setRpm(float rpm) {
        this.rpm = rpm;
    }

    public float getRpm() {
        return rpm;
    }

    /** Coolant temperature that "01 05" reports, in degrees Celsius (-40 .. 215). */
    public void setCoolantTemperature(int celsius) {
        this.coolantTemperature = celsius;
    }

    /** Intake air temperature that "01 0F" reports, in degrees Celsius (-40 .. 215). */
    public void setIntakeAirTemperature(int celsius) {
        this.intakeAirTemperature = celsius;
    }

    /** Ambient air temperature that "01 46" reports, in degrees Celsius (-40 .. 215). */
    public void setAmbientAirTemperature(int celsius) {
        this.ambientAirTemperature = celsius;
    }

    /** false: the adapter is powered but finds no car, so car requests answer "UNABLE TO CONNECT". */
    public void setCarConnected(boolean connected) {
        this.carConnected = connected;
    }

    /** Time the adapter takes before each reply, in milliseconds. */
    public void setReplyDelayMillis(long millis) {
        this.replyDelayMillis = millis;
    }

    /** The requests received so far, as sent (without "\r"). */
    public List<String> getReceivedRequests() {
        synchronized (receivedRequests) {
            return new ArrayList<>(receivedRequests);
        }
    }

    /** Starts answering on a daemon thread. */
    public synchronized void start() {
        if (thread != null) {
            return;
        }
        running = true;
        thread = new Thread(this, "ELM327 simulator");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops answering and closes the reply stream (the reader then sees the end of the stream). */
    public synchronized void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        try {
            replies.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    @Override
    public void run() {
        StringBuilder request = new StringBuilder();
        while (running) {
            int b;
            try {
                b = requests.read();
            } catch (InterruptedIOException e) {
                return;
            } catch (IOException e) {
                // A piped stream whose writing thread has ended; a new writer revives it.
                if (!pause(20)) {
                    return;
                }
                continue;
            }
            if (b == -1) {
                return;
            }
            char c = (char) b;
            if (c == '\r') {
                String text = request.toString();
                request.setLength(0);
                try {
                    answer(text);
                } catch (InterruptedIOException e) {
                    return;
                } catch (IOException e) {
                    // The reading side is gone; keep listening for the next one.
                }
            } else if (c != '\n') {
                request.append(c);
            }
        }
    }

    private void answer(String received) throws IOException {
        receivedRequests.add(received);
        String request = received.replaceAll("\\s", "").toUpperCase(Locale.US);
        if (request.isEmpty()) {
            request = lastRequest;
        } else {
            lastRequest = request;
        }
        boolean echoed = echo;
        List<String> lines = new ArrayList<>();
        if (request.startsWith("AT")) {
            lines.add(answerAt(request.substring(2)));
        } else if (request.matches("[0-9A-F]+") && request.length() % 2 == 0) {
            answerCar(request, lines);
        } else {
            lines.add("?");
        }
        if (!pause(replyDelayMillis)) {
            throw new InterruptedIOException();
        }
        String eol = lineFeeds ? "\r\n" : "\r";
        StringBuilder reply = new StringBuilder();
        if (echoed) {
            reply.append(received).append(eol);
        }
        for (String line : lines) {
            reply.append(line).append(eol);
        }
        reply.append(eol).append('>');
        replies.write(reply.toString().getBytes(StandardCharsets.US_ASCII));
        replies.flush();
    }

    private String answerAt(String at) {
        if (at.equals("Z")) {
            reset();
            return VERSION;
        }
        if (at.equals("I")) {
            return VERSION;
        }
        if (at.matches("E[01]")) {
            echo = at.endsWith("1");
            return "OK";
        }
        if (at.matches("L[01]")) {
            lineFeeds = at.endsWith("1");
            return "OK";
        }
        if (at.matches("S[01]")) {
            spaces = at.endsWith("1");
            return "OK";
        }
        if (at.matches("H[01]")) {
            headers = at.endsWith("1");
            return "OK";
        }
        if (at.matches("SPA?[0-9A-C]")) {
            autoProtocol = at.equals("SP0") || at.startsWith("SPA");
            protocolFound = false;
            return "OK";
        }
        if (at.matches("AT[0-2]")) {
            return "OK";
        }
        return "?";
    }

    private void answerCar(String request, List<String> lines) {
        if (autoProtocol && !protocolFound) {
            lines.add("SEARCHING...");
        }
        if (!carConnected) {
            lines.add("UNABLE TO CONNECT");
            return;
        }
        protocolFound = true;
        int mode = Integer.parseInt(request.substring(0, 2), 16);
        if (mode != 0x01 || request.length() < 4) {
            lines.add("NO DATA");
            return;
        }
        int pid = Integer.parseInt(request.substring(2, 4), 16);
        int[] data;
        switch (pid) {
            case 0x0C:
                int value = Math.max(0, Math.min(0xFFFF, Math.round(rpm * 4)));
                data = new int[]{value >> 8, value & 0xFF};
                break;
            case 0x05:
                data = new int[]{temperatureByte(coolantTemperature)};
                break;
            case 0x0F:
                data = new int[]{temperatureByte(intakeAirTemperature)};
                break;
            case 0x46:
                data = new int[]{temperatureByte(ambientAirTemperature)};
                break;
            default:
                lines.add("NO DATA");
                return;
        }
        List<String> bytes = new ArrayList<>();
        if (headers) {
            // CAN 11-bit reply from the engine ECU: header 7E8, then the number of bytes that follow.
            bytes.add("7E8");
            bytes.add(String.format(Locale.US, "%02X", 2 + data.length));
        }
        bytes.add(String.format(Locale.US, "%02X", mode + 0x40));
        bytes.add(String.format(Locale.US, "%02X", pid));
        for (int d : data) {
            bytes.add(String.format(Locale.US, "%02X", d));
        }
        lines.add(String.join(spaces ? " " : "", bytes));
    }

    private static int temperatureByte(int celsius) {
        return Math.max(0, Math.min(255, celsius + 40));
    }

    private void reset() {
        echo = true;
        lineFeeds = false;
        spaces = true;
        headers = false;
        autoProtocol = true;
        protocolFound = false;
    }

    private boolean pause(long millis) {
        if (millis <= 0) {
            return true;
        }
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
