// Stand-in for the amplifier (a DSP amplifier behind an FSC-BT646 Bluetooth LE module), which can't
// be had here: its state, how it takes the lines the app writes and what it answers. AmplifierGatt and
// AmplifierScanner put it on Robolectric's Bluetooth; tests use the static calls below.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps one static amplifier state, filled with fixed start values by reset, which tests read
 * through state and received. Each method holds the class lock. answer records every non-empty
 * line, even with answering off. It then answers reads of the forms X;, K;, V; and key0;, applies
 * bracketed writes through apply, and applies saved-file lines through FILE_NAMES and setChannel,
 * replying OK to both. Replies end in \r\n, decimals use a comma, and null means no reply.
 */
public final class Amplifier {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final int RSSI = -60;

    private static final int[] BANDS = {63, 125, 250, 500, 1000, 2000, 4000, 8000};
    private static final String CHANNEL_KEYS = "LNOQRIGHJFABCDEZg";
    /** The names SaveSettings gives each key in a saved file. */
    private static final Map<String, String> FILE_NAMES = new HashMap<>();
    static {
        String[] pairs = {"Routing", "L", "Crossover HPF", "N", "Crossover HPS", "O", "Crossover LPF", "Q",
                "Crossover LPS", "R", "Limiter Attack", "I", "Limiter Treshould", "G", "Limiter Decay", "H",
                "Phase", "J", "Delay", "F", "EQIN", "A", "EQCH Qfactor", "B", "EQCH Frequency", "C",
                "EQCH Gain", "D", "Gain", "E", "Mute", "K", "Peak Limiter", "g", "NGA", "Z", "NGC", "Z",
                "PWR", "PWR", "BRD", "BRD", "Main Gain", "X"};
        for (int i = 0; i < pairs.length; i += 2) FILE_NAMES.put(pairs[i], pairs[i + 1]);
    }

    private static String name;
    private static boolean answering;
    private static final List<String> received = new ArrayList<>();
    private static int gain;
    private static String volts;
    private static int[] mutes, leds, power, bridge, freqInput;
    private static float[] qInput;
    private static int[][] freq;
    private static float[][] q;
    private static final Map<String, String[]> channels = new HashMap<>();

    static {
        reset("1000.4-XAIR");
    }

    private Amplifier() {
    }

    /** Back to the state it is switched on with, advertising under this name. */
    public static synchronized void reset(String deviceName) {
        name = deviceName;
        answering = true;
        received.clear();
        gain = -10;
        volts = "12,6";
        mutes = new int[8];
        leds = new int[]{1, 0, 0, 0, 0, 0, 0, 0};
        power = new int[]{250, 250, 250, 250};
        bridge = new int[2];
        freq = new int[8][8];
        q = new float[8][8];
        freqInput = BANDS.clone();
        qInput = new float[8];
        Arrays.fill(qInput, 2f);
        for (int ch = 0; ch < 8; ch++) {
            for (int band = 0; band < 8; band++) {
                freq[ch][band] = BANDS[band] + 10 * ch;
                q[ch][band] = (10 + ch) / 10f;
            }
        }
        for (char key : CHANNEL_KEYS.toCharArray()) {
            String[] values = new String[8];
            for (int ch = 0; ch < 8; ch++) values[ch] = String.valueOf(ch);
            channels.put(String.valueOf(key), values);
        }
    }

    public static synchronized String name() {
        return name;
    }

    /** The lines it has taken, in order. */
    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** false: it takes the app's writes but neither applies nor answers them. */
    public static synchronized void setAnswering(boolean on) {
        answering = on;
    }

    /** The values it answers for a key (channels joined by '!', bands by ';'). */
    public static synchronized String state(String key) {
        switch (key) {
            case "X": return String.valueOf(gain);
            case "K": return join(mutes);
            case "V": return volts;
            case "PWR": return join(power);
            case "BRD": return join(bridge);
            case "u": return join(freqInput);
            case "t": return join(qInput, "!");
            case "U":
            case "T":
                String[] perChannel = new String[8];
                for (int ch = 0; ch < 8; ch++) {
                    perChannel[ch] = key.equals("U") ? join(freq[ch]).replace('!', ';') : join(q[ch], ";");
                }
                return String.join("!", perChannel);
            default:
                String[] values = channels.get(key);
                return values == null ? null : String.join("!", values);
        }
    }

    /** One line the app wrote (without its "\r\n"): the answer, or null for none. */
    static synchronized String answer(String line) {
        if (line.isEmpty()) return null;
        received.add(line);
        if (!answering) return null;
        switch (line) {
            case "X;": return "AT+LESEND=182,[100][-1][" + gain + "]\r\n";
            case "K;": return "AT+LESEND=182,[999][" + join(mutes) + "]\r\n";
            case "V;": return "AT+LESEND=182,[" + volts + "][" + join(leds) + "]\r\n";
        }
        if (line.endsWith("0;")) {
            String key = line.substring(0, line.length() - 2);
            String values = state(key);
            if (values == null || key.equals("V")) return null;
            return key + "[" + values + "]" + (key.equals("K") || key.equals("X") ? "" : ";") + "\r\n";
        }
        if (line.startsWith("[")) {
            List<String> fields = new ArrayList<>();
            Matcher m = Pattern.compile("\\[([^\\]]*)\\]").matcher(line);
            while (m.find()) fields.add(m.group(1));
            apply(fields);
            return "OK\r\n";
        }
        if (line.equals("MUTE START") || line.equals("MUTE END")) return "OK\r\n";
        String[] parts = line.split("\\|");
        String key = FILE_NAMES.get(parts[0]);
        if (key == null || parts.length < 2) return null;
        String value = parts[parts.length - 1];
        if (key.equals("X")) {
            gain = Integer.parseInt(value);
        } else {
            int ch = parts.length > 2 ? Integer.parseInt(parts[1].replaceAll("\\D", "")) : parts[0].equals("NGC") ? 1 : 0;
            setChannel(key, ch, value);
        }
        return "OK\r\n";
    }

    private static void apply(List<String> f) {
        if (f.size() < 3) return;
        int ch = f.get(1).matches("-?\\d+") ? Integer.parseInt(f.get(1)) : 0;
        String value = f.get(f.size() - 1);
        int band = f.size() > 3 ? Integer.parseInt(f.get(2).substring(1)) - 1 : 0;
        switch (f.get(0)) {
            case "100":
                if (ch == -1) gain = Integer.parseInt(value);
                else setChannel("E", ch, value);
                break;
            case "999":
                if (ch == -1) Arrays.fill(mutes, Integer.parseInt(value));
                else mutes[ch] = Integer.parseInt(value);
                break;
            case "PWR":
                if (ch < 4) power[ch] = Integer.parseInt(value);
                else Arrays.fill(power, 2 * (ch - 4), 2 * (ch - 4) + 2, Integer.parseInt(value));
                break;
            case "803": freq[ch][band] = Integer.parseInt(value); break;
            case "830": freqInput[band] = Integer.parseInt(value); break;
            case "801": q[ch][band] = Float.parseFloat(value); break;
            case "810": qInput[band] = Float.parseFloat(value); break;
        }
    }

    private static void setChannel(String key, int ch, String value) {
        switch (key) {
            case "K": mutes[ch] = Integer.parseInt(value); break;
            case "PWR": power[ch] = Integer.parseInt(value); break;
            case "BRD": bridge[ch] = Integer.parseInt(value); break;
            default: channels.get(key)[ch] = value;
        }
    }

    private static String join(int[] values) {
        StringBuilder s = new StringBuilder();
        for (int v : values) s.append(s.length() == 0 ? "" : "!").append(v);
        return s.toString();
    }

    private static String join(float[] values, String separator) {
        StringBuilder s = new StringBuilder();
        for (float v : values) s.append(s.length() == 0 ? "" : separator).append(String.valueOf(v).replace('.', ','));
        return s.toString();
    }
}
