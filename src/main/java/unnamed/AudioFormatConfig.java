package unnamed;

// ========================================
// :: CLASS ::

// The format of every track in one pool.
public final class AudioFormatConfig {
	final int encoding;
	final int sampleRate;
	final int bufferSize;

	public AudioFormatConfig(int p_encoding, int p_sampleRate, int p_bufferSizeInBytes) {
		encoding = p_encoding;
		sampleRate = p_sampleRate;
		bufferSize = p_bufferSizeInBytes;
	}
}
