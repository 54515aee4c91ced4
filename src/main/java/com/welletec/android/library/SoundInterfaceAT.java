/*
 * Plays short 16-bit mono PCM sounds on a fixed set of voices at 22050 Hz, using tracks from an
 * AudioPool obtained through the activity's AudioEngine. Sample buffers are stored by 1-based
 * number and padded by extendSource so that playback can read a full write block before the start
 * and after the end; originalLength and positionInExtendedSource convert between padded and raw
 * positions. Each VoicePlayer has a state (0 free, 1 taken, 2 active) plus resumed and poolReady
 * flags, and the PoolListener callbacks record the pool and suspend or wake voices as it comes and
 * goes.
 */
package com.welletec.android.library;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Arrays;

import unnamed.AudioEngine;
import unnamed.AudioFormatConfig;
import unnamed.AudioPool;
import unnamed.PoolListener;

public class SoundInterfaceAT
implements PoolListener
{
    /**
     * One VoicePlayer per voice, indexed 0 to m_PlayerCount - 1.
     */
    VoicePlayer     players[];
    /**
     * Padded copies of each buffer's samples, indexed by buffer number minus 1; null where nothing
     * is loaded.
     */
    short           m_Buffers[][];
    String          m_BufferNames[];
    int             m_PlayerCount;
    AudioEngine     mManager;
    AudioPool       mTrackPool;
    short []        m_SilenceBuffer;

    static final int  g_SampleRateInHz  = 22050;

    static final int  g_ChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
    static final int  g_AudioFormat = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * At least 16384 bytes, or the platform minimum for this format if that is larger.
     */
    static final int  g_BufferSizeInBytes = Math.max( 16384, AudioTrack.getMinBufferSize(g_SampleRateInHz, g_ChannelConfig, g_AudioFormat) );
    /**
     * Two bytes per 16-bit sample, e.g. 16384 bytes is 8192 shorts.
     */
    static final int  g_BufferSizeInShorts = g_BufferSizeInBytes / 2;
    static final int  g_StreamType = AudioManager.STREAM_MUSIC;
    /**
     * Twice the device's native output rate; the upper clamp for setRate.
     */
    static final int  g_MaxPlaybackRateInHz = AudioTrack.getNativeOutputSampleRate(g_StreamType) * 2;
    static final int  g_MinPlaybackRateInHz = 1;
    
    /**
     * Size of the padding on each side of a padded buffer; extendSource and the position helpers
     * all depend on it.
     */
    static final int  g_WriteSizeInShorts = 8192;
    
    /**
     * Example: a padded length of 26384 gives 26384 - 16384 = 10000 raw samples.
     */
    int originalLength(int extendedLength)
    {
        return extendedLength - (g_WriteSizeInShorts * 2);
    }
    
    int originalRemaining(int extendedLength,int play)
    {
        return originalLength(extendedLength) - play;
    }
    
    /**
     * Skips the leading pad to turn a raw play position into an index in the padded array, and
     * with keepWithinLoopRegion wraps it by the raw length. Example: raw length 10000 and play
     * 9500 give 17692, or 7692 when wrapped. For an empty source the raw length is 0, and the wrap
     * throws ArithmeticException.
     */
    int positionInExtendedSource(int extendedLength,int play,boolean keepWithinLoopRegion)
    {
        int positionInSource = play;
        positionInSource += g_WriteSizeInShorts;
        
        if (keepWithinLoopRegion)
        {
            int srcLen = originalLength(extendedLength);
            positionInSource %= srcLen;
        }
        
        return positionInSource;
    }
    
    /**
     * Layout is [last 8192 samples of source][source][8192 silent samples], so the samples just
     * before the start continue from the end of the source. An empty source is all silence.
     */
    private short [] extendSource(short [] source)
    {
        short [] ext = new short[source.length + (g_WriteSizeInShorts * 2)];
        
        //Copy the tail of source to the start of ext.
        if (source.length >= g_WriteSizeInShorts)
        {
            // A source at least one pad long fills the front pad exactly with its last 8192
            // samples.
            int copySize = g_WriteSizeInShorts;
            int srcStart = source.length-g_WriteSizeInShorts;
            int dstStart = 0;
            System.arraycopy(source, srcStart, ext, dstStart, copySize);
        }
        else if (source.length > 0)
        {
            // A shorter source is laid back to back, ending at the pad's end, with the earliest
            // copy cut at the front. Example: a 5000-sample source fills 3192 to 8191 with itself
            // and 0 to 3191 with its last 3192 samples.
            int dstOffset = g_WriteSizeInShorts;
            int srcOffset = 0;
            for(;;)
            {
                dstOffset -= source.length;
                if (dstOffset < 0)
                {
                    srcOffset -= dstOffset;
                    dstOffset = 0;
                }

                int copySize = source.length - srcOffset;
                int srcStart = srcOffset;
                int dstStart = dstOffset;
                System.arraycopy(source, srcStart, ext, dstStart, copySize);
                
                if (dstOffset <= 0)
                {
                    break;
                }
            }
        }
        
        //Copy source to middle of ext.
        {
            int copySize = source.length;
            int srcStart = 0;
            int dstStart = g_WriteSizeInShorts;
            System.arraycopy(source, srcStart, ext, dstStart, copySize);
        }
        
        //Fill end of ext with m_SilenceBuffer.
        {
            int copySize = g_WriteSizeInShorts;
            int srcStart = 0;
            int dstStart = source.length + copySize;
            // Needs m_SilenceBuffer, which the constructor creates before any buffer can be
            // loaded.
            System.arraycopy(m_SilenceBuffer, srcStart, ext, dstStart, copySize);
        }
        
        return ext;
    }

    void myOuterLog(String message)
    {
        Log.i("SoAT", message);
    }
    
    /**
     * Registers as an AudioEngine client and requests a pool with one track per voice; mTrackPool
     * stays null until PoolCreated is called back.
     */
    SoundInterfaceAT(int nPlayers,int maxBuffers,int maxStreams)
    {
        mManager = Gateway.getActivity().audioEngine;
        mManager.addClient();
        
        //Create silence buffer.
        m_SilenceBuffer = new short[g_WriteSizeInShorts];
        Arrays.fill(m_SilenceBuffer, (short)0);
        
        m_PlayerCount = nPlayers;
        players = new VoicePlayer[m_PlayerCount];
        int i;
        for (i = 0; i < m_PlayerCount; ++i) {
            players[i] = new VoicePlayer(this);
        }
            
        AudioFormatConfig config = new AudioFormatConfig(g_AudioFormat, g_SampleRateInHz, g_BufferSizeInBytes );
        mManager.requestPool(this, m_PlayerCount, config, m_SilenceBuffer);
        
        m_Buffers = new short[maxBuffers][];
        m_BufferNames = new String[maxBuffers];
    }


    /**
     * Buffer numbers start at 1, and 0 or numbers past maxBuffers are ignored. A null pcmData
     * clears the slot; otherwise the stored copy is 16384 samples longer than the data given.
     */
    void    bufferData(int buffer, short pcmData[],String bufferName)
    {
        buffer -= 1;
        if (buffer < 0) return;
        if (buffer >= m_Buffers.length) return;
        m_Buffers[buffer] = (pcmData == null ? null : extendSource(pcmData));
        m_BufferNames[buffer] = bufferName;
    }

    /**
     * Returns false and frees the voice when the buffer number is out of range or its slot is
     * empty; otherwise hands the padded data to the voice. The voice index is not checked, so one
     * outside 0 to m_PlayerCount - 1 throws ArrayIndexOutOfBoundsException.
     */
    boolean play(int voice,int buffer)
    {
        boolean prepared = false;
        buffer -= 1;
        if (buffer < 0 || buffer >= m_Buffers.length)
        {
            players[voice].state = 0; // reverts to free
            return prepared;
        }
        short pcmData[] = m_Buffers[buffer];
        if (pcmData != null)
        {
            players[voice].play(pcmData);
            prepared = true;
        }
        else
        {
            players[voice].state = 0; // reverts to free
        }
        return prepared;
    }

    void stop(int voice)
    {
        VoicePlayer player = players[voice];
        
        // Locked on the VoicePlayer, as in pause, resume and PoolNotReady, so state and flags are
        // read and changed together.
        synchronized (player) 
        {
            if (player.state == 2) 
            {
                player.stop();
            }
        }
    }
    
    void resume(int voice)
    {
        VoicePlayer player = players[voice];
        
        synchronized (player) 
        {
            // resumed flips only on a real change, so repeated calls do nothing; the track is told
            // only when the pool is ready and the voice is active, and otherwise only the flag
            // changes.
            if (!player.resumed) 
            {
                player.resumed = true;
                if (player.poolReady) 
                {
                    if (player.state == 2) 
                    {
                        player.track.resume();
                    }
                }
            }
        }
    }
    
    void    setVolume(int voice,float volume)
    {
        VoicePlayer player = players[voice];
        // Applies only to a voice that has been taken (state above 0), and takes no lock.
        if (player.state > 0) {
            player.track.setVolume(volume);
        }
    }

    void    setRate(int voice,float rate)
    {
        // The rate is a multiple of the base rate, clamped to between 1 Hz and twice the native
        // rate. Example: 1.5 gives 33075 Hz, and 0 gives 1 Hz.
        int rateInHz = (int)(rate * g_SampleRateInHz);
        rateInHz = Math.max(g_MinPlaybackRateInHz, Math.min(g_MaxPlaybackRateInHz, rateInHz));
        VoicePlayer player = players[voice];
        if (player.state > 0) {
            player.track.setRate(rateInHz);
        }
    }

    void pause(int voice) {
        VoicePlayer player = players[voice];
        
        synchronized (player) 
        {
            if (player.resumed) 
            {
                player.resumed = false;
                if (player.poolReady) 
                {
                    if (player.state == 2) 
                    {
                        player.track.pause();
                    }
                }
            }
        }
    }

    void setLooping(int voice, boolean looping) 
    {
        VoicePlayer player = players[voice];
        if (player.state > 0) {
            // Sets the track's field directly, without the lock.
            player.track.looping = looping;
        }
    }

    /**
     * Stops every voice whatever its state, unlike stop(int), which acts only on active ones.
     * Players and buffers are then nulled, so a later call on a voice throws NullPointerException.
     */
    void finalise()
    {
        mManager.removeClient();
        
        int i;
        for (i = 0; i < m_PlayerCount; ++i) {
            if (players[i] != null) {
                players[i].stop();
            }
        }
        
        if (mTrackPool != null) {
            // Released only if PoolCreated has supplied a pool and PoolDestroyed has not cleared
            // it.
            mManager.releasePool(mTrackPool);
        }
        
        mManager = null;
        players = null;
        m_SilenceBuffer = null;
        m_Buffers = null;
    }
    
    int getPlayerCount()
    {
        return m_PlayerCount;
    }
    
    /**
     * Scans for the first free voice, gives it a new VoiceTrack and sets its state to 1; when
     * every voice is in use, logs and returns -1.
     */
    int obtainUnusedPlayer()
    {
        int r = -1;
        int i;
        
        for (i = 0; i < m_PlayerCount; ++i) 
        {
            if (players[i].state == 0) 
            {   // voice unused.
                players[i].track = new VoiceTrack(players[i].owner, players[i]);
                players[i].state = 1;
                r = i;
                break;
            }
        }
        if (r < 0)
        {
            myOuterLog("Failed to find unused player");
        }
        return r;
    }
    
    boolean hasStopped(int voice)
    {
        // Any state of 0 or below counts as stopped, including a voice that never started.
        if (players[voice].state <= 0)
            return true;
        return false;
    }

    @Override
    public void PoolCreated(AudioPool pool) 
    {
        mTrackPool = pool;
    }
    
    @Override
    public void PoolReady(AudioPool pool) 
    {
        int i;
        
        for (i = 0; i < m_PlayerCount; ++i)
        {
            if (players[i] != null)
            {
                // Only forwards the event; what a voice does when the pool is ready is decided in
                // VoicePlayer.onPoolReady.
                players[i].onPoolReady();
            }
        }
    }
    
    @Override
    public void PoolNotReady(AudioPool pool) 
    {
        int i;
        
        for (i = 0; i < m_PlayerCount; ++i)
        {
            if (players[i] != null)
            {
                VoicePlayer player = players[i];
                synchronized( player )
                {
                    // Cleared under the lock, so pause and resume leave the track alone until the
                    // pool is back.
                    player.poolReady = false;
                    if (player.state == 2) {
                        // is active
                        player.track.suspend();
                        // the pause() state persists
                    }
                }
            }
        }
    }
    
    @Override
    public void PoolDestroyed(AudioPool pool) 
    {
        mTrackPool = null;
    }
}
