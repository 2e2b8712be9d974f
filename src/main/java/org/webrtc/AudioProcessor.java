package org.webrtc;

/**
 * Callbacks get raw byte buffers with the sample format and frame count, one per audio direction.
 */
public abstract interface AudioProcessor {
   /**
    *  Receives audio data that is being rendered.
    */
   public abstract int OnRenderData(byte[] data, int bitsPerSample,
            int sampleRate, int channelCount, int frameCount);

   /**
    *  Receives audio data that has been captured.
    */
   public abstract int OnCaptureData(byte[] data, int bitsPerSample,
             int sampleRate, int channelCount, int frameCount);
}
