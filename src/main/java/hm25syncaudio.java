/*
 * Plays a decoded audio stream and fires page events at set times while it plays. consumeFrame
 * takes stream objects by envType: a media-type header selects the decoder variant, a format
 * descriptor builds the hm25audioformat and starts fetching its URL tables, and the audio payload
 * opens and starts the hm25g723task, then blocks until the stopped flag is set. The decode task
 * reports status codes through update, which changes the thread state, the GUI sensitivity and
 * stopped. The play thread runs runScheduledFrames to fire each track's scripts once playback
 * reaches its time, and a separate prefetch thread fetches the tables not fetched inline.
 */
import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;

public class hm25syncaudio extends hm25player implements Observer
{
	/**
	 * Volatile because update and play write it from other threads while consumeFrame's wait loop
	 * reads it; when true, consumeFrame ignores incoming frames and its wait ends.
	 */
	public volatile boolean stopped = false;
	public boolean primed = false;
	public boolean seekPending = false;
	public byte mediaType;
	public int audioLength, duration, playedUpTo;
	public hm25audioformat format;
	public hm25g723task decodeTask;
	public static Applet applet;

	//for prefetching
	public Thread prefetchThread;
	/**
	 * Prefetch thread state, reached through getStateFor and setStateFor; once destroy sets 0,
	 * setStateFor never changes it.
	 */
	public byte threadState = 1;
	/**
	 * One flag per track (all 1) when the format has no tables, else one per table (all 0).
	 */
	public int frameFlags[];

	public final boolean mediaControl(Object args[]) 
	{
		if (!super.mediaControl(args)) 
		{
			return false;
		}

		// Translate string argument into control
		if(controlString != null)
		{
			// Assuming the node parameter is a list of name-value
			// pairs, let's parse out any that match the state name
			StringTokenizer st = new StringTokenizer(controlString,"=&");
			// Tokens are read as name then value, so the token after an unrecognised name is taken
			// as the next name.
			while(st.hasMoreTokens()) {
				String name = st.nextToken();
				if(name.equalsIgnoreCase("PlayerState"))
				{
					String state = st.nextToken();
					if (state.equalsIgnoreCase("play"))
					{
					    try { Thread.sleep(250); } catch (Exception e) {}
						play(1);
					}
					else if (state.equalsIgnoreCase("pause"))
						pause();
					else if (state.equalsIgnoreCase("stop"))
						play(0);
				}
				else if(name.equalsIgnoreCase("SeekState")) 
				{
					String seekKind = st.nextToken();
					if ((seekKind.equalsIgnoreCase("seektime"))&&(st.nextToken().equalsIgnoreCase("time")))
					{
						int newPosition = -1;
						try{
							newPosition = Integer.parseInt(st.nextToken());
						} catch (NumberFormatException nfe){
							System.out.println("format of time wrong");
						}
						// A time that fails to parse leaves -1, and the current decode position is
						// then written back into args[2]; a parsed time is not applied here.
						if (newPosition == -1)
						{
						  args[2]=new Integer(decodeTask.getPosition());
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Play-thread changes go to the superclass and prefetch-thread changes to threadState; any
	 * other thread is ignored.
	 */
	public final void setStateFor(Thread reqThread, byte reqState)
	{
		if (reqThread == playThread)
			super.setThreadState(reqState);
		else if (reqThread == prefetchThread)	{
			// a destroyed prefetch thread keeps its state
			if (threadState != 0)
				threadState = reqState;
		}
	}

	/**
	 * Gives 1 for a thread that is neither the play nor the prefetch thread.
	 */
	public final byte getStateFor(Thread reqThread)
	{
		byte rc = 1;
		if (reqThread == playThread)
			rc = super.getThreadState();
		else if (reqThread == prefetchThread)
			rc = threadState;
		return rc;
	}

	public final byte getThreadState()
	{
		return getStateFor(Thread.currentThread());
	}

	/**
	 * Returns -1 after restarting the task when pause() gives anything but -3, else 0.
	 */
	public final int pause()
	{
		int rc = 0;
		if(decodeTask.pause() != -3)
		{
			decodeTask.restart();
			rc = -1;
		}
		return rc;
	}

	/**
	 * Negative requests do nothing, 0 stops, and any positive value goes to initAudio.
	 */
	public final int play(int reqState)
	{
		if (reqState < 0)
			return 0;

		if(reqState == 0)
		{
			super.setThreadState((byte) 1);
			setStateFor(prefetchThread, (byte) 1);
			// Set before the status check, so consumeFrame's wait ends even when the method
			// returns early.
			stopped = true;
			if (decodeTask.getStatus() == -11)
				return 0;
			if (decodeTask.restart() != -3)
			{
				masterObject.setPlayState(0);
				return -1;
			}
		}
		else
			initAudio();
		return 0;
	}

	/**
	 * Runs in the play thread and fires every track whose run time lies between playedUpTo and
	 * now.
	 */
	private final void runScheduledFrames() {	// in hm25player's play thread
		int now;

		sleep(100);
		if(seekPending == false)
			now = decodeTask.getPosition();
		else
			now = duration;
		for (int sourceIndex=0; sourceIndex<format.trackCount; sourceIndex++)
		{
			int runTime = format.getEntry((byte) 0, sourceIndex, -1, (short) 1);
			if (runTime > now || runTime < playedUpTo)
				continue;
			markFrame(sourceIndex, -1);
			// Only script types 11 (open a document) and 14 (call a page function) act; others are
			// skipped.
			int scriptCount = format.getEntry((byte) 0, sourceIndex, -1, (short) 2);
			for (int scriptIndex=0; scriptIndex<scriptCount; scriptIndex++)
				switch (format.getEntry((byte) 1, sourceIndex, scriptIndex, (short) 0))
				{
					case 11:
						showDocument(format.getEntryString(sourceIndex, scriptIndex, (short) 0), format.getEntryString(sourceIndex, scriptIndex, (short) 1));
						break;
					case 14:
						evalScript(format.getEntryString(sourceIndex, scriptIndex, (short) 2));
						break;
				}
		}
		// Example: playedUpTo 0 and now 500 give 501, so a track at 500 is not fired twice; a
		// playedUpTo already past now is kept.
		playedUpTo = playedUpTo > now ? playedUpTo : now + 1;
	}

	/**
	 * The applet parameter named scriptName holds the function name then its string arguments,
	 * separated by '&'; a missing parameter does nothing and any failure is swallowed.
	 */
	private final void evalScript(String scriptName) {
		String scriptText = applet.getParameter(scriptName);
		if (scriptText != null)
			try {
				StringTokenizer st = new StringTokenizer(scriptText, "&");
				String function = st.nextToken();
				Object[] callArgs = new Object[st.countTokens()];
				for (int argIndex = 0; st.hasMoreTokens(); argIndex++)
					callArgs[argIndex] = st.nextToken();
				JSObject window = JSObject.getWindow(applet);
				window.call(function, callArgs);
			} catch (Exception e)	{}
	}

	/**
	 * url resolves against the document base, and an empty frame name becomes "_top".
	 */
	private final void showDocument(String url, String frame)
	{
		try
		{
			URL eventURL = new URL(applet.getDocumentBase(), url);
			if (frame.compareTo("") == 0)
				frame = "_top";
			applet.getAppletContext().showDocument(eventURL, frame);
		}
		catch (Exception e) //MalformedURLException     
		{    
			System.out.println("displayURL: Bad URL "+url);
		}
	}

	/**
	 * For any status but -12 or -15 the task is only marked playing; otherwise the play thread
	 * starts, then the decoder, and a result other than -3 restarts it unless it is -7, which
	 * disables the controls instead.
	 */
	public final void initAudio()
	{
		int initStatus;

		int taskStatus = decodeTask.getStatus();
		if (taskStatus != -12 && taskStatus != -15 || taskStatus == -11)
		{
			stopped = false;
			masterObject.setPlayState(1);
			setSensitive(this, 512, 0);
			return;
		}
		super.startThread(null);
		initStatus = decodeTask.play();
		if (initStatus != -3)
		{
			if (initStatus == -7)
			{
				setSensitive(this, 896, 0);
				System.out.println("No audio device available. Free audio device and restart the browser.");
				return;
			}
			decodeTask.restart();
		}
	}

	/**
	 * param is an int[] whose first element is the task's status code; codes not listed are
	 * ignored.
	 */
	public final void update(Observable obs, Object param)
	{
		int[] state = (int[]) param;

		switch (state[0])	// in task thread
		{
			case -23:
				super.setThreadState((byte) 1);
				stopped = true;
				setSensitive(this, 896, 0);
				break;
			case -17:
				super.setThreadState((byte) 1);
				// After a -24 seek report, this last pass fires all tracks up to duration before
				// stopping.
				if (seekPending)
					runScheduledFrames();
				// Ends consumeFrame's wait, so the audio object is reported consumed.
				stopped = true;
				masterObject.setPlayState(0);
				setSensitive(this, 896, 512);
				break;
			case -13:
				setSensitive(this, 896, 384);
				break;
			case -15:
			case -12:
				super.setThreadState((byte) 1);
				setSensitive(this, 896, 768);
				break;
			case -7:
				System.out.println("No audio device available. Free audio device and restart the browser.");
				super.setThreadState((byte) 0);
				stopped = true;
				setSensitive(this, 896, 0);
				break;
			case -24:
				seekPending = true;
				break;
			case -22:
				stopped = true;
				break;
		}
	}

	/**
	 * Both threads share this body; the calling thread decides which work runs.
	 */
	public final void runRun() {
		Thread current = Thread.currentThread();
		if (current == playThread)
			runScheduledFrames();
		if (current == prefetchThread)
			prefetchRange(format.reserved, format.tableCount);
	}

	/**
	 * Resolves against the code base, reads the body byte by byte into a buffer sized by the
	 * content length (32 when it is unknown), and drops any error silently.
	 */
	public final void prefetchUrl(String url) {
		try	{
			URL fetchUrl = new URL(applet.getCodeBase(), url);
			URLConnection fetchConnection = fetchUrl.openConnection();
			int length = fetchConnection.getContentLength();
			ByteArrayOutputStream s = new ByteArrayOutputStream(length < 0 ? 32 : length);
			try (InputStream i = fetchConnection.getInputStream()) {
				int b;
				while((b=i.read()) >= 0)
					s.write(b);
			}
			s.toByteArray();
		} catch (Exception e) {}
	}

	/**
	 * Covers tables begin to end-1; each table's URL count is entry (2, table, -1, 112).
	 */
	public final void prefetchRange(int begin, int end) {	// in prefetchThread
		int urlIndex;
		for (int table=begin; table < end; table++)
		{
			int urlCount = format.getEntry((byte) 2, table, -1, (short) 112);
			for (urlIndex=0; urlIndex<urlCount; urlIndex++)
				prefetchUrl(format.getTableString(table, urlIndex));
			markFrame(-1, table);
		}
		// setStateFor keeps 0, so a destroy during the fetch is not undone here.
		setStateFor(prefetchThread, (byte) 1);
	}

	public final synchronized void markFrame(int sourceIndex, int frameIndex)
	{
	}


	public final int init(hm25master parent) {
		super.init(parent);
		applet = masterObject.applet;
		return 0;
	}

	/**
	 * Releases the task, marks the prefetch thread 0, joins it in 50 ms steps until it ends, then
	 * destroys the play thread.
	 */
	public final void destroy() {
		if (decodeTask != null)
		{
			decodeTask.release();
			decodeTask = null;
		}
		setStateFor(prefetchThread, (byte) 0);
		while (prefetchThread != null && prefetchThread.isAlive())
			try { prefetchThread.join(50); } catch (Exception e) {}
		prefetchThread = null;
		super.destroyThread();
	}

	public final void stop()
	{
	  // play(0) dereferences decodeTask, so it runs only when one exists.
	  if (decodeTask != null)	 play(0);
	  stopped = true;
	}

	/**
	 * Returns bytes consumed from dataStream: 0 when stopped or on failure, -1 if a wait sleep
	 * returns false.
	 */
	public final int consumeFrame(byte streamType,
					int streamId,
					byte envType,
					short subType,
					int dataLen,
					int len,
					DataInputStream dataStream) {
		if (stopped)
			return 0;
		stopped = false;
		int objectLength = 0;
		switch(envType)
		{
			case 1:
				try
				{
					dataStream.readByte();
					mediaType = dataStream.readByte();
					objectLength = 2;
				}
				catch (Exception e){} // should assign an object length of 0 in the return
				break;
			case 2:
				try
				{
					dataStream.readShort();
					// Subtracts the 6 bytes of the short and int just read: 26 leaves a 20-byte
					// descriptor.
					byte[] formatDescriptor = new byte[dataStream.readInt() - 6];
					dataStream.readFully(formatDescriptor);
					format = new hm25audioformat(new DataInputStream(new ByteArrayInputStream(formatDescriptor)));
					objectLength = dataLen;
				}
				catch (Exception e) { objectLength = 0; }
				if (format.tableCount == 0)
				{
					frameFlags = new int[format.trackCount];
					for (int i=0; i<format.trackCount; i++)
						frameFlags[i] = 1;
				}
				else
				{
					frameFlags = new int[format.tableCount];
					for (int i=0; i<format.tableCount; i++)
						frameFlags[i] = 0;
				}
				// Tables below reserved are fetched here in the caller's thread, the rest by the
				// prefetch thread through runRun.
				prefetchRange(0, format.reserved);
				if (format.tableCount > 0)
				{
					prefetchThread = new Thread(this, "prefetching");
					setStateFor(prefetchThread, (byte) 2);
					prefetchThread.start();
				}
				stopped = false;
				break;
			case 0:
				audioLength = dataLen;
				setGUI(this, 4, 0);
				// Built once; mediaType keeps its default 0 unless a type-1 object came first.
				// Integer division: 2400 bytes give 30*100 = 3000 for type 0, and 4500 bytes give
				// the same for type 1.
				if (decodeTask == null)
				{
					if (mediaType == 0)
					{
						decodeTask = new hm25g723task(this, 0);
						duration = 30 * (audioLength/24);
					}
					else if (mediaType == 1)
					{
						decodeTask = new hm25g723task(this, 3);
						duration = 30 * (audioLength/45);
					}
				}
				try	{
					// Any result but -3 returns 0 without starting playback or waiting.
					if(decodeTask.open(dataStream, audioLength) != -3)
						break;
					playedUpTo = 0;
					seekPending = false;
					primed = true;
					if (primed) 	initAudio();
				}
				catch (Exception e) {}
				// Blocks the stream reader until update, play(0) or stop sets stopped.
				while (! stopped)
					if (! super.sleep(50))
						return -1;
				objectLength = audioLength;
				break;
		}
		return objectLength;
	}
}
