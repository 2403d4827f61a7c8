import java.io.DataInputStream;
import java.net.URL;
import java.util.Vector;

/* Base of the players: the master hands each one the records of the media file
 * and the user's controls; the player runs its own thread. */
public abstract class hm25player implements Runnable
{

   public hm25master masterObject;

   public int trackID;

   /* the last control string handed to mediaControl */
   public String controlString;

   public Thread playThread;

   /* 0 ends the play thread, 1 idles it (pause), 2 runs it */
   public byte state;

   /* the value of the last media event of each type */
   public int lastEventValue[] = new int[256];


   public int init(hm25master m)
   {
      masterObject = m;
      return 0;
   }

   public int startOfData(byte kind, byte subKind, byte dataType, byte flags,
                          int dataLen, int bufferLen, int frameLen)
   {
      trackID = subKind;
      return 0;
   }

   public boolean endOfData(byte dataType)
   {
      return false;
   }

   public abstract int consumeFrame(byte streamType, int streamId, byte envType, short subType,
                                    int dataLen, int len, DataInputStream istr);

   public abstract void stop();

   public abstract void destroy();

   public void run()
   {
      while (getThreadState() != 0)
      {
         if (getThreadState() == 2)
            runRun();
         else
            runPause();
      }
   }

   public void runRun()
   {
      sleep(100);
   }

   public void runPause()
   {
      sleep(100);
   }

   public void startThread(Object arg)
   {
      state = 2;
      if (playThread == null || !playThread.isAlive())
      {
         playThread = new Thread(this);
         playThread.start();
      }
   }

   public void setThreadState(byte s)
   {
      state = s;
   }

   public byte getThreadState()
   {
      return state;
   }

   /* Returns false once the play thread is to end. */
   public boolean sleep(long ms)
   {
      try
      {
         Thread.sleep(ms);
      }
      catch (InterruptedException e)
      {
      }

      return state != 0;
   }

   public void destroyThread()
   {
      state = 0;
      try
      {
         if (playThread != null)
            playThread.join();
      }
      catch (InterruptedException e)
      {
      }
      playThread = null;
   }

   /* args: { Integer track, String control, slot for the position } */
   public boolean mediaControl(Object[] args)
   {
      if (((Integer)args[0]).intValue() != trackID)
         return false;

      controlString = (String)args[1];
      return true;
   }

   public void setSensitive(hm25player p, int mask, int bits)
   {
      masterObject.setSensitive(mask, bits);
   }

   public void setGUI(hm25player p, int kind, int arg)
   {
      if (kind == 4)
         masterObject.showControls();
   }

   /* the clip played to its end */
   public void processPauseRequest()
   {
      masterObject.setPlayState(0);
   }

   /* Indexes of the master's actions of this event type whose value lies above the
    * previous event's value and at most this one's. */
   public Vector handleMediaEvent(hm25player p, int track, byte type, int value,
                                  int value2, Object o1, Object o2)
   {
      Vector list = new Vector();
      int from = lastEventValue[type & 0xff];

      if (value < from)
         from = 0;

      for (int i = 0; i < masterObject.actions.size(); i++)
      {
         Object[] action = (Object[])masterObject.actions.elementAt(i);
         int at = ((Integer)action[1]).intValue();

         if (((Byte)action[0]).byteValue() == type && at > from && at <= value)
            list.addElement(new Integer(i));
      }

      lastEventValue[type & 0xff] = value;
      return list;
   }

   public void handleAction(int index)
   {
      String url = (String)((Object[])masterObject.actions.elementAt(index))[2];

      try
      {
         masterObject.getAppletContext().showDocument(
            new URL(masterObject.getDocumentBase(), url), "_top");
      }
      catch (Exception e)
      {
         System.out.println("bad URL " + url);
      }
   }
}
