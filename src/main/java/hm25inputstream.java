import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Ring buffer: readPos is the last byte consumed and writePos is the next slot to fill, so unread
 * data runs from readPos+1 up to writePos-1, wrapping round.
 */
public class hm25inputstream extends InputStream {

    public byte[] buffer;

    public volatile int readPos = 0;

    public volatile int writePos = 1;

    public int markPos;

    public volatile boolean writerClosed = false;

    public volatile boolean readerDone = false;

    public volatile boolean closed = false;

    public byte[] singleByteBuf = new byte[256];


    private final static void copyBytes(byte[] src, int srcOff,
                                        byte[] dst, int dstOff,
                                        int len) {
        // Short copies are unrolled by hand, longer ones use System.arraycopy
        if (len <= 128) {
            // For example, len 10 gives two blocks of four and then two single bytes.
            int rem = len & 3;
            int count = len >> 2;

            while (count != 0) {
                dst[dstOff] = src[srcOff];
                dst[dstOff + 1] = src[srcOff + 1];
                dst[dstOff + 2] = src[srcOff + 2];
                dst[dstOff + 3] = src[srcOff + 3];
                dstOff += 4;
                srcOff += 4;
                count--;
            }

            while (rem != 0) {
                dst[dstOff++] = src[srcOff++];
                rem--;
            }
        } else
            System.arraycopy(src, srcOff, dst, dstOff, len);
    }

    public final int lastWriteIndex() {
        // Index of the last byte written; when writePos has wrapped to 0 it is the final slot.
        if (writePos == 0)
            return buffer.length - 1;
        return writePos - 1;
    }

    /**
     * Creates a new stream with a ring buffer of the given size.
     *
     * @param bufSize Buffer size
     */
    public hm25inputstream(int bufSize) {

        // One slot (the one at readPos) is never written, so one extra slot is added to hold
        // bufSize bytes.
        bufSize++;
        buffer = new byte[bufSize];
    }


    public hm25inputstream() {
        buffer = null;
    }

    /**
     * Clear closed/writeclosed flags (indexes and buffer are kept)
     */
    public final void clearFlags() {
        closed = writerClosed = readerDone = false;
    }

    /**
     * Clear buffer etc
     */
    public final void clearBuffer() {
        // readPos 0 and writePos 1 is the empty state; the buffer contents are left as they are.
        readPos = 0;
        writePos = 1;
        closed = writerClosed = readerDone = false;
    }

    /**
     * Call to signal that no more data will be written
     */
    public final void setWriterClosed() {
        writerClosed = true;
    }

    /**
     * fill the buffer from the given stream
     */
    public final void fillFromStream(boolean canClose, int length, int timeout, DataInputStream inStm)
            throws IOException {

        if (buffer == null)
            throw new IOException(toString()+" attempt to putData before buffer size set");

        int remaining = length;
        int bufferSize = buffer.length;

        while (remaining > 0 && !closed) {
            int sz;
            // When the writer is ahead it fills up to the end of the array; otherwise it fills up
            // to readPos but never overwrites it. A size of 0 means the buffer is full, so it
            // waits.
            if (writePos > readPos)
                sz = bufferSize - writePos;
            else
                sz = readPos - writePos;

            if (sz == 0) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException(toString()+" Abort - interrupted");
                }

            } else {
                // The 10240 cap applies only when the free space covers the rest. With remaining
                // 20000, 30000 free gives a 10240 chunk but 15000 free gives 15000.
                if (sz >= remaining) {
                    if (remaining > 10240) {
                        sz = 10240;
                    } else {
                        sz = remaining;
                    }
                }
                // readFully blocks until sz bytes arrive and throws if the source ends first.
                inStm.readFully(buffer, writePos, sz);
                remaining -= sz;
                // Publish the new write position only once it has been wrapped
                int newWritePos = writePos + sz;
                if (newWritePos >= bufferSize)
                    newWritePos = 0;
                writePos = newWritePos;
            }

            // Closing mid-fill throws. Closing before the call just returns without reading.
            if (closed)
                throw new IOException(toString()+" Abort - Stream closed");
        }

    }

    /**
     * Reset the stream read position to the most recent mark. If there was no mark the read position will be set to the
     * first data available.
     *
     * @see #mark
     */
    public synchronized final void reset() {
        readPos = markPos;
    }

    /**
     * Stores the given value as the position that reset() returns to. Read data fails if another thread changes the
     * read position.
     */
    public synchronized final void mark(int position) {
        // The argument is stored as a raw ring index, not as a read limit.
        markPos = position;
    }

    /**
     * Tests if this InputStream supports mark/reset. Always returns true.
     *
     * @return True
     */
    public final boolean markSupported() {
        return true;
    }

    /**
     * Call to indicate that the input stream should not accept more data (fillFromStream() will exit).
     */
    public final void close() {
        closed = true;
    }

    /**
     * Skip the specified number of bytes.
     */
    public final long skip(long n) {

        int skipped = 0;
        int skipAmt = singleByteBuf.length;

        //	Skip up to the required number of bytes
        while (skipped < n) {
            //	Set the skip amount for this iteration
            int readLen;
            // Skips by reading into the 256-byte scratch buffer. It returns less than n if the
            // stream ends first.
            if ((n - skipped) > skipAmt)
                readLen = skipAmt;
            else
                readLen = (int) (n - skipped);

            //	Read some bytes to be skipped
            int cnt = read(singleByteBuf, 0, readLen);

            if (cnt == -1)
                break;
            skipped += cnt;
        }

        // Return the actual number of bytes skipped
        return skipped;
    }

    /**
     * Reads up to len bytes into the given buffer, waiting until data is available.
     *
     * @param readBuffer Output buffer
     * @param offset     Offset to start filling buffer at
     * @param len        Number of bytes to read (<= readBuffer.length - offset)
     * @return Number of bytes read, or -1 if end of stream
     */
    public final int read(byte[] readBuffer, int offset, int len) {

        //	Check for a zero length request
        if (len <= 0)
            return 0;

        // This only loops while the buffer is not yet allocated. Once the writer closes without a
        // buffer, it returns -1.
        do {
            if (buffer != null) {

                int copied = 0;
                int sz = 0;
                int bufferSize = buffer.length;

                while (len > 0 && !readerDone) {
                    // Contiguous readable run: up to writePos, from slot 0 when readPos is the
                    // last slot, else up to the array end. For example, readPos 0 and writePos 5
                    // give 4 bytes.
                    if (writePos > readPos)
                        sz = writePos - readPos - 1;
                    else if (readPos == (buffer.length - 1))
                        sz = writePos;
                    else
                        sz = bufferSize - readPos - 1;
                    if (sz == 0) {
                        //	check for last byte, return the last byte
                        //	if the writer has closed the stream
                        if (writerClosed) {
                            // Once readerDone is set, every later call returns -1.
                            if (copied == 0) {
                                readerDone = true;
                            } else // If some bytes read return the number
                            {
                                readerDone = true;
                                break;
                            }
                        } else if (copied != 0) {
                            // Return the partial read rather than wait for more.
                            break;
                        } else {
                            //	step should be very short.  Sleep small amounts
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                // Keep the interrupt and return what was read: nothing, so -1.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }

                    } else {
                        //	First byte to copy follows the current read position
                        int copyPos = readPos + 1;
                        if (copyPos >= bufferSize)
                            copyPos = 0;

                        //	Cap sz to <= len
                        if (sz >= len)
                            sz = len;

                        //	Perform the copy
                        copyBytes(buffer, copyPos, readBuffer, offset,
                                sz);

                        offset += sz;
                        len -= sz;
                        copied += sz;
                        //	Advance the read pointer to refer to
                        //	last byte copied
                        readPos = copyPos + (sz - 1);
                    }
                }

                //	Check if any data was copied
                return (copied == 0 ? -1 : copied);
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }
        }
        while (!writerClosed);
        // If nothing read, indicate end of file
        return -1;
    }

    /**
     * Read the next unsigned byte
     */
    public final int read() {
        int iret = read(singleByteBuf, 0, 1);
        if (iret == -1)
            return iret;
        // The mask gives 0 to 255, so a 0xFF byte is not mistaken for end of stream.
        return singleByteBuf[0] & 0x00FF;
    }

    /**
     * Return the number of bytes available
     */
    public final int available() {

        if (buffer == null)
            return 0;
        // For example, with length 11, readPos 8 and writePos 3 this gives 5 (slots 9, 10, 0, 1,
        // 2).
        if ( writePos > readPos)
                 return  writePos - readPos - 1;
         else
            return buffer.length - (readPos - writePos) - 1;
    }
}
