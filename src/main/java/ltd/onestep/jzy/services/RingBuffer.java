package ltd.onestep.jzy.services;

/**
 * PCM buffer between the record thread (write) and the encode thread (read). When full, the
 * oldest samples are overwritten.
 */
public class RingBuffer {
    private final short[] buffer;
    private int readPos;
    private int size;

    public RingBuffer(int capacity) {
        buffer = new short[capacity];
    }

    public synchronized void write(short[] data, int count) {
        for (int i = 0; i < count; i++) {
            buffer[(readPos + size) % buffer.length] = data[i];
            if (size < buffer.length) {
                size++;
            } else {
                readPos = (readPos + 1) % buffer.length;
            }
        }
    }

    /**
     * Returns the number of samples copied into data, 0 when empty.
     */
    public synchronized int read(short[] data, int max) {
        int count = Math.min(max, size);
        for (int i = 0; i < count; i++) {
            data[i] = buffer[readPos];
            readPos = (readPos + 1) % buffer.length;
        }
        size -= count;
        return count;
    }
}
