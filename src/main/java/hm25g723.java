/*
 * Plays a streamed audio clip. consumeFrame receives format, option and audio envelopes, copying
 * the audio bytes into an hm25inputstream buffer, and once runRun sees at least preBufferBytes
 * buffered it opens an hm25g723task on that buffer and starts it. The task reports status arrays
 * back through update, which adjusts the buffer, the flags and control sensitivity. For a cached
 * clip the whole clip stays in the buffer, so play and seekTo can rewind it with mark and reset;
 * needsResync and skipRemaining let a stream sent again resume after the bytes already held. Text
 * commands in mediaControl drive play, pause, stop and seek.
 */
import java.io.DataInputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

public class hm25g723 extends hm25player implements Observer
{

   /**
    * Last clip time reported by notifyPosition, so an event is sent only when the time changes.
    */
   public int lastPosition = -1;

   public hm25g723task task;

   /* report play position changes */
   public boolean notifyEnabled = false;

   public boolean repeatEnabled = true;

   /* play was requested before the data could be played */
   public boolean waitingForStart = false;
   public boolean suspended = false;
   /**
    * Set by option record 0; when true, the full clip stays in the buffer for replay and seeking.
    */
   public boolean cached = true;

   /**
    * Set by endOfData for a cached clip; consumeFrame then ignores any further data.
    */
   public boolean endReached = false;
   /**
    * Set by seekTo so that play(1) and status -17 keep the seek mark instead of rewinding to 0.
    */
   public boolean seeking = false;
   public boolean deviceFailed = false;

   /**
    * Set when filling the buffer fails for a cached clip; later audio envelopes first discard
    * skipRemaining bytes, which are already buffered, and then fill again.
    */
   public boolean needsResync = false;
   public int skipRemaining;

   public int bufferSize;

   /**
    * Bytes that must be buffered before runRun starts the task; pendingBytes also starts from this
    * count.
    */
   public int preBufferBytes;

   /* the clip's length in ms */
   public int clipLength;

   /* len of the cache buffer, computed from clipLength */
   public int clipBytes;

   public hm25inputstream buffer;

   public boolean fillAllowed = true;

   public int appendLength;
   /**
    * Codec mode from the format envelope: 0 and 1 select 24 or 45 bytes per 30 ms and the task
    * variant that startTask creates.
    */
   public byte mode;
   /**
    * Bytes still owed to the pre-buffer; consumeFrame splits a fill call at the point where this
    * count runs out.
    */
   public int pendingBytes;
   public boolean pauseRequested = false;


   /**
    * Maps a time in ms to a frame-aligned byte offset: with 24-byte frames, 1000 ms gives 24 * 33
    * = 792. It rejects negative times and offsets within one frame of the last written byte. It
    * then stops playback, polls every 100 ms until the task reports -17, and marks the offset that
    * play(1) resumes from. Returns -1 or 0.
    */
   private final int seekTo(int next)
   {
      if (next < 0)
         return -1;

      /* the start of the frame of that time: one frame of task.frameBytes bytes every 30 ms */
      int off = task.frameBytes * (next / 30);

      if (off > buffer.lastWriteIndex() - task.frameBytes)
         return -1;

      seeking = true;

      play(0);

      while (task.getStatus() != -17)
      {
         super.sleep(100L);
      }

      buffer.mark(off);

      return 0;
   }

   public final boolean audioCached()
   {
      return cached;
   }

   /**
    * Any task result other than -3 counts as failure: the task is restarted and the buffer closed.
    * Returns -1 at once after a device failure.
    */
   public final int pause()
   {
      if (deviceFailed == true)
         return -1;

      if (task.pause() != -3)
      {
         task.restart();
         buffer.close();
         return -1;
      }

      return 0;
   }

   /* reason 0 stops, 1 starts and 2 toggles playback.
    * Returns 0 on success, -1 on failure.
    */
   public final int play(int reason)
   {
      int success = -3;

      if (deviceFailed == true)
         return -1;

      switch (reason)
      {
         case 0:
            // Nothing is stopped while the task already reports -11.
            if (task.getStatus() == -11)
               return 0;

            success = task.restart();
            if (success != -3)
            {
               masterObject.setAudioActive(0);
               buffer.close();
               return -1;
            }
            break;

         case 2:
            // Toggling while the task reports -13 stops it the same way as reason 0; any other
            // status starts it.
            if (task.getStatus() == -13)
            {
               success = task.restart();
               if (success != -3)
               {
                  masterObject.setAudioActive(0);
                  buffer.close();
                  return -1;
               }
            }
            else
            {
               if (deviceFailed == true)
                  return -1;

               // An uncached clip only marks audio as active here and leaves the task as it is.
               if (!cached)
               {
                  masterObject.setAudioActive(1);
                  return 0;
               }

               // After a resync the buffer is rewound to 0 and a task is started over the whole
               // clip before play is called.
               if (needsResync)
               {
                  masterObject.setAudioActive(1);
                  buffer.mark(0);
                  buffer.reset();
                  startTask(new DataInputStream(buffer), clipBytes);
               }

               if ((success = task.play()) != -3)
               {
                  if (success == -7)
                  {
                     deviceFailed = true;
                     System.out.println("No audio device available. " +
                                        "Free audio device and restart the browser.");
                  }
                  buffer.close();
                  return -1;
               }
            }
            break;

         case 1:

            int status = task.getStatus();

            // From status -17 or -11 the task must be reopened. A cached clip that ended or was
            // seeked replays from the mark over the bytes after it; for example clipBytes 2400
            // with mark 792 gives 1608.
            if (status == -17 || status == -11)
            {
               if (cached && (endReached || seeking))
               {
                  if (seeking)
                     seeking = false;

                  buffer.reset();
                  startTask(new DataInputStream(buffer), clipBytes - buffer.markPos);
               }
               else
               {
                  masterObject.setAudioActive(1);

                  // Without a pending resync the start is deferred: waitingForStart makes the
                  // startTask call in runRun call play(1) once enough data is buffered.
                  if (!needsResync)
                  {
                     setSensitive(this, 512, 0);
                     waitingForStart = true;
                     return 0;
                  }

                  buffer.mark(0);
                  buffer.reset();
                  startTask(new DataInputStream(buffer), clipBytes);
               }
            }

            // Any play result other than -3 is a failure; -7 disables the player for good, and any
            // other code restarts the task.
            if ((success = task.play()) != -3)
            {
               if (success == -7)
               {
                  deviceFailed = true;
                  setSensitive(this, 0, 0);
                  System.out.println("No audio device available. " +
                                     "Free audio device and restart the browser.");
               }
               else
                  task.restart();

               buffer.close();
               return -1;
            }
            break;
      }

      return 0;
   }

   /**
    * Creates the task on first use according to mode, opens it on the given stream with addInfo,
    * for which callers pass clipBytes or the bytes after the mark, and returns -1 if open does not
    * return -3. It then plays at once when repeat is enabled or a start is waiting.
    */
   private final int startTask(DataInputStream istr, int addInfo)
   {
      if (task == null)
      {
         if (mode == 0)
            task = new hm25g723task(this, 0);
         else if (mode == 1)
            task = new hm25g723task(this, 3);
      }

      setGUI(this, 4, 0);

      if (task.open(istr, addInfo) != -3)
         return -1;

      if (repeatEnabled || waitingForStart)
         play(1);
      else
         setSensitive(this, 896, 512);

      return 0;
   }

   /**
    * Handles status arrays from the observed task, with the status in value[0]. An enabled value
    * of -1 leaves control sensitivity unchanged; any other value is passed to setSensitive.
    */
   public final void update(Observable obs, Object obj)
   {
      int[] value = (int[])obj;
      int status = value[0];

      int enabled = 0;

      switch (status)
      {
         case -24:
            // Only recorded here; runPause acts on it.
            pauseRequested = true;
            break;

         case -22:
            enabled = -1;
            break;

         case -23:
            enabled = -1;
            buffer.close();
            setSensitive(this, 0, 0);
            break;

         // For a cached clip that ended or is seeking, the buffer stays open. After a play that
         // ended, the mark returns to 0 so the next play(1) starts from the beginning, while a
         // seek keeps its mark.
         case -17:
            if (cached)
            {
               if (endReached || seeking)
               {
                  if (!seeking)
                     buffer.mark(0);
               }
               else
               {
                  masterObject.setAudioActive(0);
                  buffer.close();
               }
            }
            else
            {
               masterObject.setAudioActive(0);
               buffer.close();
            }

            enabled = 512;
            break;

         case -15:
            enabled = 768;
            break;

         case -13:
            waitingForStart = false;
            enabled = 384;

            if (cached || suspended)
               break;

            enabled = 256;
            break;

         // After this, play, pause and consumeFrame all return -1 at once.
         case -7:
            deviceFailed = true;
            buffer.close();
            System.out.println("No audio device available. " +
                               "Free audio device and restart the browser.");
            setSensitive(this, 0, 0);
            enabled = -1;

         default:
            break;
      }   /* switch */

      if (enabled != -1)
         setSensitive(this, 896, enabled);
   }

   /**
    * Handles one envelope: type 0 carries audio bytes, 1 the format header and 2 option records.
    * Returns the bytes consumed, 0 when the envelope is ignored or of unknown type, and -1 on
    * failure.
    */
   public final int consumeFrame(byte streamType, int streamId, byte envType, short subType,
                                 int dataLen, int len, DataInputStream istr)
   {
      int size = dataLen;

      if (deviceFailed == true)
         return -1;
      if (cached)
         if (endReached)
            return 0;

      switch (envType)
      {    /* switch envType */
         case 0:
            // The buffer is created by the first audio envelope. A size from startOfData is kept
            // unless the clip is cached, in which case clipBytes is used. With no size, the first
            // envelope's length becomes clipBytes, and also the buffer size for a cached clip or
            // 8192 otherwise.
            if (buffer == null)
            {
               if (bufferSize > 0)
               {
                  if (cached)
                     bufferSize = clipBytes;
               }
               else
               {
                  clipBytes = size;
                  if (cached)
                     bufferSize = size;
                  else
                     bufferSize = 8192;
               }

               buffer = new hm25inputstream(bufferSize);
            }

            if (!needsResync)
            {
               try
               {
                  // The fill is split where pendingBytes runs out: with 1680 pending, a 1000-byte
                  // envelope fills 1000 and leaves 680, and the next fills 680, then 320, and sets
                  // the count to 0.
                  if (pendingBytes > 0)
                  {
                     if (pendingBytes < size)
                     {
                        buffer.fillFromStream(fillAllowed, pendingBytes,
                                              appendLength, istr);
                        buffer.fillFromStream(fillAllowed, size - pendingBytes,
                                              appendLength, istr);
                        pendingBytes = 0;
                     }
                     else
                     {
                        buffer.fillFromStream(fillAllowed, size,
                                              appendLength, istr);
                        pendingBytes -= size;
                     }
                  }
                  else
                  {
                     buffer.fillFromStream(fillAllowed, size,
                                           appendLength, istr);
                  }
               }
               catch (Exception exc)
               {
                  // For a cached clip the count of bytes already written is kept, so later
                  // envelopes discard that many bytes instead of writing them twice.
                  if (cached)
                  {
                     skipRemaining = buffer.lastWriteIndex();
                     needsResync = true;
                  }

                  return -1;
               }
            }
            else
            {
               try
               {
                  // Discards bytes already buffered: with skipRemaining at 4800 and 1000-byte
                  // envelopes, four envelopes are read and dropped whole, and the fifth drops 800
                  // and fills the remaining 200.
                  if (skipRemaining > size)
                  {
                     istr.readFully(new byte[size]);
                     skipRemaining -= size;
                     return size;
                  }
                  else
                  {
                     istr.readFully(new byte[skipRemaining]);
                     size -= skipRemaining;
                     needsResync = false;
                  }
               }
               catch (Exception exc)
               {
                  return -1;
               }
               try
               {
                  if (pendingBytes > 0)
                  {
                     if (pendingBytes < size)
                     {
                        buffer.fillFromStream(fillAllowed, pendingBytes,
                                              appendLength, istr);
                        buffer.fillFromStream(fillAllowed, size - pendingBytes,
                                              appendLength, istr);
                        pendingBytes = 0;
                     }
                     else
                     {
                        buffer.fillFromStream(fillAllowed, size,
                                              appendLength, istr);
                        pendingBytes -= size;
                     }
                  }
                  else
                  {
                     buffer.fillFromStream(fillAllowed, size,
                                           appendLength, istr);
                  }
               }
               catch (Exception exc)
               {
                  if (cached)
                  {
                     skipRemaining = buffer.lastWriteIndex();
                     needsResync = true;
                  }

                  return -1;
               }
            }

            return dataLen;

         case 1:

            int insize = 0;
            try
            {
               // The byte before the mode is skipped.
               istr.readByte();

               mode = istr.readByte();          // mode

               insize = 2;

               if (mode == 0)
               {

                  // Without a frame length from startOfData, the pre-buffer defaults to 70 frames:
                  // 70 * 24 = 1680 bytes in mode 0 and 70 * 45 = 3150 in mode 1.
                  preBufferBytes = (preBufferBytes > 0) ? preBufferBytes : 1680;

                  // clipBytes counts whole 30 ms frames: a 3000 ms clip is 100 frames, which is
                  // 2400 bytes in mode 0 or 4500 in mode 1.
                  if (clipLength > 0)
                     clipBytes = 24 * (clipLength / 30);

               }
               else if (mode == 1)
               {

                  preBufferBytes = (preBufferBytes > 0) ? preBufferBytes : 3150;

                  if (clipLength > 0)
                     clipBytes = 45 * (clipLength / 30);
               }

               // A resync pass skips the pre-buffer because the buffer already holds data.
               if (!needsResync)
                  pendingBytes = preBufferBytes;
               else
                  pendingBytes = 0;
            }
            catch (Exception exc)
            {
            }

            return insize;

         case 2:

            try
            {
               int readSize = 0;
               // Reads 2-byte type and length headers while more than four bytes remain. Each
               // known type reads a fixed payload whatever the length field says, and unknown
               // types read nothing.
               while (readSize < size - 4)
               {
                  short type = istr.readShort();
                  short length = istr.readShort();

                  readSize += 4;

                  switch (type)
                  {
                     case 0:
                        byte value = istr.readByte();
                        value = (byte)(value & 3);
                        // Bit 0 sets cached and bit 1 sets suspended.
                        cached = (value & 1) == 1;
                        suspended = (value & 2) == 2;
                        readSize++;
                        break;

                     case 1:
                        repeatEnabled = (istr.readByte() & 1) == 1;
                        readSize ++;
                        break;

                     case 2:
                        istr.readShort();    // track number

                        readSize += 2;
                        istr.readByte();     // position flag

                        readSize++;

                        break;

                     default:
                  }

               }
               return size;
            }
            catch (Exception exc)
            {
               return -1;
            }
      }

      return 0;
   }

   /**
    * Marks the writer side of the buffer as closed and, for a cached clip, sets endReached.
    * Returns whether the clip is cached.
    */
   public final boolean endOfData(byte dataType)
   {
      if (buffer != null)
         buffer.setWriterClosed();

      if (cached)
         endReached = true;

      return cached;
   }

   /**
    * Takes the clip length in ms, the pre-buffer size and the buffer size from the stream header.
    * During a resync only the buffer flags are cleared, so its bytes are kept, and no new thread
    * is started.
    */
   public final int startOfData(byte kind, byte subKind, byte dataType, byte flags,
                                int dataLen, int bufferLen, int frameLen)
   {
      super.startOfData(kind, subKind, dataType, flags, dataLen, bufferLen, frameLen);

      clipLength = dataLen;
      preBufferBytes = frameLen;
      bufferSize = bufferLen;

      if (buffer != null)
      {
         if (!needsResync)
            buffer.clearBuffer();
         else
            buffer.clearFlags();
      }

      if (!needsResync)
         startThread(null);

      // Only data type 12 turns on position events.
      if (dataType == 12)
         notifyEnabled = true;

      return 0;
   }

   /**
    * Handles a pause request that update recorded for status -24, reports the clip time, then
    * sleeps 100 ms.
    */
   public final void runPause()
   {
      if (pauseRequested)
      {
         processPauseRequest();
         pauseRequested = false;
      }

      notifyPosition();

      sleep(100);
   }

   /**
    * Starts the task once the buffer holds preBufferBytes and then sets thread state 1; otherwise
    * it keeps polling every 100 ms.
    */
   public final void runRun()
   {
      if (buffer != null)
      {
         if (buffer.available() >= preBufferBytes)
         {
            startTask(new DataInputStream(buffer), clipBytes);
            setThreadState((byte) 1);
         }
      }

      notifyPosition();
      sleep(100);
   }

   /* clip time: the task counts from the buffer's mark, one frame of task.frameBytes bytes every 30 ms */
   private final int clipPosition()
   {
      // For example, a mark of 792 with 24-byte frames adds 33 * 30 = 990 ms to the task's
      // position.
      return task.getPosition() + 30 * (buffer.markPos / task.frameBytes);
   }

   private final void notifyPosition()
   {
      /* at 0 the task has not begun its stream or has just played it out: no clip time to tell */
      if (task == null || task.getPosition() == 0)
         return;

      if (notifyEnabled)
      {
         int pos = clipPosition();
         if (lastPosition != pos)
         {
            Vector list;
            // Sends event 101 with the clip time; each Integer in the returned list is passed to
            // handleAction.
            list = handleMediaEvent(this, trackID, (byte) 101,
                                    pos, 0, null, null);
            for (int i = 0; list != null && i < list.size(); i++)
               handleAction(((Integer)list.elementAt(i)).intValue());

            lastPosition = pos;
         }
      }
   }

   /**
    * Releases the task before the thread is destroyed; task is null afterwards, so a later stop
    * does nothing.
    */
   public final void destroy()
   {
      if (task != null)
      {
         task.release();
         task = null;
      }

      destroyThread();
   }

   public final void stop()
   {
      if (task != null)
         play(0);
   }

   /**
    * Splits controlString on '=' and '&', as in "PlayerState=pause" or
    * "SeekState=seektime&time=5000". Returns false only when the base class rejects the event.
    */
   public final boolean mediaControl(Object[] evt)
   {
      StringTokenizer tok;
      String token;

      if (!super.mediaControl(evt))
         return false;

      if (controlString == null)
         return true;

      tok = new StringTokenizer(controlString, "=&");

      while (tok.hasMoreTokens())
      {
         token = tok.nextToken();
         if (token.equalsIgnoreCase("PlayerState"))
         {

            String state = tok.nextToken();
            if (state.equalsIgnoreCase("play"))
            {
               sleep(100);
               play(1);
            }
            else if (state.equalsIgnoreCase("pause"))
            {
               // An uncached clip that is not suspended is stopped and waited on until status -17;
               // otherwise pause is used.
               if (!audioCached() && !suspended)
               {
                  play(0);
                  while (task.getStatus() != -17)
                     sleep(100);
               }
               else
               {
                  pause();
               }
            }
            else if (state.equalsIgnoreCase("stop"))
            {
               play(0);
               while (task.getStatus() != -17)
                  sleep(100);
            }

         }
         else if (token.equalsIgnoreCase("SeekState"))
         {
            String arg = tok.nextToken();
            if (arg.equalsIgnoreCase("seektime"))
            {
               arg = tok.nextToken();
               if (arg.equalsIgnoreCase("time"))
               {
                  int t = -1;
                  arg = tok.nextToken();
                  try
                  {
                     t = Integer.parseInt(arg);
                  }
                  catch (NumberFormatException e)
                  {
                     System.out.println("format of time wrong");
                  }

                  // A time of -1, or one that fails to parse, is a query, and the current clip
                  // time is written to evt[2]. Seeking happens only for cached clips.
                  if (t == -1)
                     evt[2] = new Integer(clipPosition());
                  else
                  {
                     if (audioCached())
                     {
                        seekTo(t);
                        play(1);
                     }
                  }
               }
            }

         }        /* SeekState */
      }

      return true;
   }

   /**
    * Returns 1 after the base class has initialized.
    */
   public final int init(hm25master app)
   {
      super.init(app);

      return 1;
   }

}
