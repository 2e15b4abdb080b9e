/*
 * Keeps Linkable nodes in a circular doubly linked list around a sentinel, which points to itself
 * while the list is empty, and walks it with a per-list cursor. takeNext returns the first node
 * without removing it and sets the cursor to that node's successor. stepNext then returns the
 * cursor node and advances, returning null once it reaches the sentinel, so takeNext must come
 * first. Two static helpers sit alongside: one decodes a 16-bit value and one opens a named
 * resource.
 */
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

final class NodeList {

    final void linkBefore(Linkable what, int guard) {
        try {
            linkCalls++;
            // A node that is already linked is first unlinked, with guard minus 64750 passed on,
            // so it never sits in two places.
            if (what.prev != null) {
                what.unlink(guard - 64750);
            }
            // The node goes right after the sentinel, at the front. Example: linking B into [A]
            // gives [B, A].
            what.prev = sentinel;
            what.next = sentinel.next;
            // Any guard but 65536 returns after setting only the node's own pointers, so the
            // neighbours do not point back to it.
            if (guard != 65536) {
                return;
            }
            what.prev.next = what;
            what.next.prev = what;
            return;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("j.B(")).append(what != null ? "{...}" : "null").append(',').append
                            (guard).append(')').toString());
        }
    }

    final Linkable takeNext(int guard) {
        try {
            pollCalls++;
            Linkable head = sentinel.next;
            // An empty list clears the cursor, so stepNext must not be called until takeNext finds
            // a node.
            if (sentinel == head) {
                cursor = null;
                return null;
            }
            // Any guard but -1 returns null and leaves the cursor as it was.
            if (guard != -1) {
                return null;
            } else {
                cursor = head.next;
                return head;
            }
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("j.E(")).append
                    (guard).append(')').toString());
        }
    }

    final Linkable stepNext(byte guard) {
        try {
            // The divisor is 0 for guards from -75 to 35, so the modulo throws and the call is
            // wrapped.
            int i = 4 % ((guard - -20) / 56);
            unlinkCalls++;
            Linkable current = cursor;
            // Hitting the sentinel ends the walk and clears the cursor. If the cursor is already
            // null, reading current.next throws.
            if (sentinel == current) {
                cursor = null;
                return null;
            }
            cursor = current.next;
            return current;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("j.D(")).append
                    (guard).append(')').toString());
        }
    }

    // Reads a big-endian signed 16-bit value.
    static final int readShort(byte buf[], int pos, boolean guard) {
        try {
            readCalls++;
            int value = ByteUtil.toUnsigned(buf[pos], (byte) -125) * 256 - -ByteUtil.toUnsigned(buf[pos - -1], (byte)
                    -125);
            // A true guard calls readShort on a null buffer, which throws. Only false reads
            // normally.
            if (guard) {
                readShort(null, 88, false);
            }
            // Example: unsigned bytes 255 and 254 give 65534, which is above 32767 and becomes -2.
            if (value > 32767) {
                value -= 65536;
            }
            return value;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex,
                    (new StringBuffer("j.A(")).append(buf != null ? "{...}" : "null").append(',').append
                            (pos).append(',').append(guard).append(')').toString());
        }
    }

    static final InputStream openStream(byte guard, String filename) throws IOException {
        try {
            openCalls++;
            // A guard of 23 or less returns null without opening anything.
            if (guard <= 23) {
                return null;
            }
            // The name is resolved against SoundPlayer.baseUrl. The network stream is returned
            // only when client.localFileMode is 0; otherwise it is closed and the local file of
            // that name is read.
            if (SoundPlayer.baseUrl != null) {
                InputStream stream = (new URL(SoundPlayer.baseUrl,
                        filename)).openStream();
                if (client.localFileMode == 0) {
                    return stream;
                }
                stream.close();
            }

            // Without a base URL, or when localFileMode is nonzero, the file is read relative to
            // the working directory. I/O errors are not runtime exceptions, so they propagate
            // unwrapped.
            return new BufferedInputStream(new FileInputStream(filename));
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("j.C(")).append
                    (guard).append(',').append(filename != null ? "{...}" : "null").append(')').toString());
        }
    }

    /**
     * Never holds data; its next is the first node and its prev the last.
     */
    Linkable sentinel = new Linkable();
    static int pollCalls;
    static int unlinkCalls;
    static int linkCalls;
    static int readCalls;
    private Linkable cursor;
    static int openCalls;
    static byte[] scratch = new byte[520];

    public NodeList() {
        try {
            // Self-linking makes the empty state that takeNext detects by sentinel.next ==
            // sentinel.
            sentinel.prev = sentinel;
            sentinel.next = sentinel;
            return;
        } catch (RuntimeException _ex) {
            throw ErrorWrapper.wrap(_ex, (new StringBuffer("j.<init>(")).append(')').toString());
        }
    }
}
