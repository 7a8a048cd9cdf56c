/*
 * Drives an interactive terminal session over a pair of streams on a background thread. run first
 * performs a scripted login: setUpCli waits for a login or password prompt, loginSP answers with
 * the host's credentials until an SP prompt appears, and loginPT sends config commands until a PT
 * prompt appears; a failure at any step ends the session through terminal.quit. After that, bytes
 * read from the input are handed to the VT100 emulator for display, while the write methods send
 * text to the output. The done flag, read and set through synchronized methods, together with
 * stop() ends the read loop and closes both streams.
 */
package no.dravivio.client.gui.terminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.dravivio.common.Logger;

public class Connection implements Runnable {

    private static Logger log = Logger.getLogger();

    /**
     * When true, write also shows the text in the emulator before sending it.
     */
    private boolean localecho = false;
    private Thread thread = null;
    /**
     * Set by safeStop and read through the synchronized ok(), so the reader thread sees a stop
     * requested from another thread.
     */
    private boolean done = false;

    private InputStream in = null;
    private OutputStream out = null;

    /**
     * Size of every read buffer, in bytes.
     */
    private static int BUF_SIZE = 8192;

    private EmulatorVT100 emulator;

    private TerminalImpl terminal;

    /**
     * Registers itself with the emulator so the emulator can reach this connection.
     */
    public Connection(InputStream in, OutputStream out, EmulatorVT100 emulator, TerminalImpl terminal) {
        this.in = in;
        this.out = out;

        this.terminal = terminal;
        this.emulator = emulator;
        emulator.setConnection(this);
    }

    public void setEmulator(EmulatorVT100 emulator) {
        this.emulator = emulator;
    }

    public void setLocalEcho(boolean echo) {
        localecho = echo;
    }

    public boolean localEcho() {
        return localecho;
    }

    /**
     * run() executes on a new minimum-priority thread named "terminal".
     */
    public void start() {
        thread = new Thread(this, "terminal");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    public void run() {

        byte[] bigBuf = new byte[BUF_SIZE];

        // setUpCli returns 0 for a login prompt, 1 for a password prompt and -1 on timeout, end of
        // stream or error; 0 or 1 tells loginSP whether to send the user id first.
        int isReady = setUpCli();
        if (isReady < 0) {
            log.warn("SP CLI channel is not ready.");
            terminal.quit("Please try it again.");
            return;
        }

        if (!loginSP(isReady)) {
            log.warn("Failed to login SP CLI.");
            terminal.quit("Please try it again.");
            return;
        }

        if (!loginPT()) {
            log.warn("Failed to login PT.");
            terminal.quit("Please try it again or restart Craft.");
            return;
        }

        // Loops until stop() sets done; once stop() has nulled the input stream, the continue just
        // goes back to the flag check, which then ends the loop.
        while (ok()) {

            try {
                byte[] buf = bigBuf;

                if (in == null) {
                    continue;
                }

                try {
                    int count = in.read(buf, 0, buf.length);
                    // A negative count means end of stream; turning it into an IOException sends
                    // control to the outer catch, which calls stop() and so ends the loop.
                    if (count < 0) {
                        log.warn("Closing Connection.");
                        throw new IOException("Closing Connection.");
                    }
                    if (count <= 0) {
                        continue;
                    }

                    // A chunk ending with the (config-au)# prompt ends the session instead of
                    // being displayed.
                    if (exitPT(buf, count)) {
                        terminal.quit("Exiting PT...");
                        return;
                    }
                    emulator.displayBytes(buf, count);

                } catch (NullPointerException e) {
                    log.warn(e.getMessage());
                }

            } catch (IOException e) {
                try {
                    stop();
                } catch (Exception e1) {
                    log.warn(e1.getMessage());
                    terminal.quit();
                }
            }

        }

    }

    private synchronized boolean ok() {
        return !done;
    }

    private synchronized void safeStop() {
        done = true;
    }

    public boolean isConnected() {
        if (ok()) {
            return true;
        } else {
            return false;
        }
    }

    public void logout() {
        stop();
    }

    /**
     * Text is encoded as ISO-8859-1, one byte per character, falling back to the platform default
     * encoding if that charset is unavailable.
     */
    public void write(String str) {
        if (localecho) {
            emulator.displayString(str);
        }

        byte[] bytes;

        try {
            bytes = str.getBytes("ISO8859_1");
        } catch (UnsupportedEncodingException e) {
            bytes = str.getBytes();
        }

        write_Bytes(bytes);
    }

    public void writeWithNoEcho(String str, String filter) {
        writeWithNoDisplay(str);
    }

    public void writeWithNoDisplay(String str) {
        byte[] bytes;
        try {
            bytes = str.getBytes("ISO8859_1");
        } catch (UnsupportedEncodingException e) {
            bytes = str.getBytes();
        }

        write_Bytes(bytes);
    }

    /**
     * Each write is flushed at once; any failure is logged and quits the terminal rather than
     * being thrown to the caller.
     */
    public void write_Bytes(byte[] b) {
        try {

            out.write(b);
            out.flush();
        } catch (Exception e) {
            log.warn(e.getMessage());
            terminal.quit();
        }
    }

    /**
     * done is set before closing so the reader loop exits; an IOException from either close shows
     * a message in the emulator and quits the terminal.
     */
    public void stop() {
        try {
            safeStop();
            if (in != null) {
                in.close();
                in = null;
            }
            if (out != null) {
                out.close();
                out = null;
            }
        } catch (IOException e) {
            if (emulator != null) {
                emulator.displayString("Close the window to logout.\r\n");
            }
            terminal.quit();
        }
    }

    /**
     * Sends a newline, then for up to 12 seconds reacts to prompts: an SP# prompt gets "config au"
     * with the terminal's au index, the SP(config-au)# prompt gets "config", and a PT...# prompt
     * means success. The two flags make each command go out only once even if its prompt repeats.
     */
    private boolean loginPT() {
        writeWithNoDisplay("\n");
        boolean configAuFlag = false;
        boolean configFlag = false;

        byte[] read_buf = new byte[BUF_SIZE];

        long init = System.currentTimeMillis();
        while (System.currentTimeMillis() < init + 12000) {

            try {
                int cnt;

                cnt = in.read(read_buf);

                if (cnt == -1) {
                    return false;
                }

                String s = new String(read_buf, 0, cnt);
                String trimString = s.trim();

                // E.g. "SP_2#" and "SP#" match, while "SP(config-au)#" does not, since only digits
                // may sit between the optional underscore and the #.
                if (isMatch("SP(_)?[0-9]*#", trimString) && (!configAuFlag)) {
                    configAuFlag = true;
                    writeWithNoDisplay("config au " + terminal.getAuIndex() + "\n");
                } else if (isMatch("PT(.)*#", trimString)) {
                    writeWithNoDisplay("\n");
                    return true;
                } else {
                    if (isMatch("SP(_)?[0-9]*\\(config\\-au\\)#", trimString) && (!configFlag)) {
                        configFlag = true;
                        writeWithNoDisplay("config\n");
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                log.warn(e.toString());
                return false;
            }

        }

        return false;
    }

    /**
     * True only when a non-blank chunk ends exactly with "(config-au)#"; the suffix test uses the
     * untrimmed text, so whitespace after the prompt prevents a match.
     */
    private boolean exitPT(byte[] buf, int count) {
        String tmp = new String(buf, 0, count);
        if (!tmp.trim().isEmpty()) {
            if (tmp.endsWith("(config-au)#")) {
                log.warn("Try to access SP CLI.");
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Waits up to 3 seconds for the first prompt; the deadline is checked between reads, and each
     * read blocks until data, end of stream or an error.
     */
    private int setUpCli() {
        byte[] read_buf = new byte[BUF_SIZE];

        if (in == null) {
            return -1;
        }

        long init = System.currentTimeMillis();

        while (System.currentTimeMillis() < init + 3000) {

            try {
                int cnt;

                cnt = in.read(read_buf);

                if (cnt == -1) {

                    return -1;
                }

                String s = new String(read_buf, 0, cnt);

                // login: is checked before password:, so a chunk holding both yields 0.
                if (s.trim().contains("login:")) {
                    return 0;
                } else {
                    if (s.trim().contains("password:")) {
                        return 1;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                log.warn(e.toString());
                return -1;
            }

        }

        return -1;

    }

    /**
     * flag 1 means a password prompt is already showing, so a bare newline is sent in place of the
     * user id.
     */
    private boolean loginSP(int flag) {

        String user = terminal.getHostInfo().getSpUserId();
        String password = terminal.getHostInfo().getSpPassword();

        byte[] read_buf = new byte[BUF_SIZE];

        if (in == null) {
            return false;
        }

        if (flag == 1) {
            writeWithNoDisplay("\n");
        } else {
            writeWithNoDisplay(user + "\n");
        }

        long init = System.currentTimeMillis();
        while (System.currentTimeMillis() < init + 3000) {

            try {
                int cnt;

                cnt = in.read(read_buf);

                if (cnt == -1) {
                    return false;
                }

                String s = new String(read_buf, 0, cnt);
                String trimString = s.trim();

                // Until the 3-second deadline, each login: prompt is answered with the user id and
                // each password: prompt with the password, so prompts repeated after a rejected
                // attempt are answered again; an SP prompt means success.
                if (trimString.contains("login:")) {
                    writeWithNoDisplay(user + "\n");
                } else if (trimString.contains("password:")) {
                    writeWithNoDisplay(password + "\n");
                } else if (isMatch("SP(_)?[0-9]*#", trimString)) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                log.warn(e.toString());
                return false;
            }

        }

        return false;
    }

    /**
     * Compiles the pattern on every call and uses find(), so a match anywhere in the text counts,
     * not only a match of the whole string.
     */
    private boolean isMatch(String regularRxp, String inputString) {
        Pattern pattern = Pattern.compile(regularRxp);
        Matcher matcher = pattern.matcher(inputString);
        return matcher.find();
    }

}
