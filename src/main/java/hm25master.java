/*
 * Reads a media file of tagged records on its own thread and hands each one to a player object
 * created by reflection from the "player" parameter. Start, frame and end records go straight to
 * the player. Action records are queued in actions for the player's event matching, and image
 * records are decoded and painted. The Play, Pause and Stop buttons and the seek field become
 * control strings for the player's mediaControl. The player calls back setSensitive, showControls,
 * setPlayState and setAudioActive to update the buttons and the status label. init must run before
 * start, since the reader uses mediaURL and player.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.util.Vector;

/* The applet that starts a player: parameter "player" names its class and
 * "media" the file whose records are handed to it. */
public class hm25master extends Applet implements Runnable, ActionListener
{

   public Applet applet;

   public hm25player player;

   public URL mediaURL;

   public Thread readerThread;

   /* each action is { Byte event type, Integer value, String URL } */
   public Vector actions = new Vector();

   /* the last image record's picture */
   public Image image;

   /**
    * 1 shows as playing in the status label and any other value as stopped; audioActive likewise
    * shows 1 as on.
    */
   public int playState;
   public int audioActive;

   public Panel controls = new Panel();
   public Button playButton = new Button("Play");
   public Button pauseButton = new Button("Pause");
   public Button stopButton = new Button("Stop");
   /* seek time in milliseconds, sent with Enter */
   public TextField seekField = new TextField(8);
   public Label status = new Label();


   public void init()
   {
      String name = getParameter("player");

      applet = this;
      setLayout(new BorderLayout());
      controls.add(playButton);
      controls.add(pauseButton);
      controls.add(stopButton);
      controls.add(seekField);
      playButton.addActionListener(this);
      pauseButton.addActionListener(this);
      stopButton.addActionListener(this);
      seekField.addActionListener(this);
      // Hidden until the player calls showControls.
      controls.setVisible(false);
      add("North", status);
      add("South", controls);

      try
      {
         // The media path is resolved against the applet's code base. Any exception here or in
         // building the player becomes an IllegalArgumentException naming the class, including a
         // missing class or one not extending hm25player. player.init runs outside the try, so its
         // own failures pass through unwrapped.
         mediaURL = new URL(getCodeBase(), getParameter("media"));
         player = (hm25player)Class.forName(name).getDeclaredConstructor().newInstance();
      }
      catch (Exception e)
      {
         throw new IllegalArgumentException("cannot start player " + name + ": " + e);
      }
      player.init(this);
   }

   public void start()
   {
      // Each start makes a new reader that reads the file from its first record.
      readerThread = new Thread(this, "media reader");
      readerThread.start();
   }

   public void stop()
   {
      player.stop();
   }

   public void destroy()
   {
      player.destroy();
   }

   /* Hands each record of the media file to the player, until the file ends. */
   public void run()
   {
      try
      {
         DataInputStream in = new DataInputStream(new BufferedInputStream(mediaURL.openStream()));
         int record;

         // read returns -1 at the end of the file, ending the loop; any other value is one
         // record's tag byte.
         while ((record = in.read()) >= 0)
         {
            switch (record)
            {
               case 'S':
                  // Java evaluates arguments left to right, so the four bytes and three ints are
                  // read in the order of startOfData's parameters, the layout TestMedia.start
                  // writes.
                  player.startOfData(in.readByte(), in.readByte(), in.readByte(), in.readByte(),
                                     in.readInt(), in.readInt(), in.readInt());
                  break;

               case 'F':
                  byte streamType = in.readByte();
                  int streamId = in.readInt();
                  byte envType = in.readByte();
                  short subType = in.readShort();
                  int dataLen = in.readInt();
                  int len = in.readInt();
                  // consumeFrame reads what it needs from in and returns how many of the dataLen
                  // data bytes it took; a negative result ends reading.
                  int used = player.consumeFrame(streamType, streamId, envType, subType,
                                                 dataLen, len, in);
                  if (used < 0)
                     return;
                  // Skips the bytes the player left, so the next read lands on the next tag; for
                  // example dataLen 24 and used 10 discards 14.
                  in.readFully(new byte[dataLen - used]);
                  break;

               case 'E':
                  player.endOfData(in.readByte());
                  break;

               case 'A':
                  // Each action is kept for hm25player.handleMediaEvent, which picks actions by
                  // event type and value.
                  actions.addElement(new Object[] { new Byte(in.readByte()),
                                                    new Integer(in.readInt()), in.readUTF() });
                  break;

               case 'I':
                  // The length-prefixed picture bytes are passed with the type, the media URL and
                  // the applet; after the call, the cast below takes the decoded Image from
                  // args[0].
                  Object[] args = { new Integer(in.readByte()), new byte[in.readInt()], mediaURL, this };
                  in.readFully((byte[])args[1]);
                  new hm25decimg().equals(args);
                  image = (Image)args[0];
                  // Repainting draws the new picture through paint.
                  repaint();
                  break;

               default:
                  System.out.println("unknown record " + record + " in " + mediaURL);
                  // An unknown tag leaves the record's length unknown, so reading cannot go on.
                  return;
            }
         }
      }
      catch (Exception e)
      {
         // Any read or decode failure, including a file cut inside a record, ends reading with
         // this message.
         System.out.println("reading " + mediaURL + ": " + e);
      }
   }

   public void paint(Graphics g)
   {
      // The applet is passed as the image observer, so AWT repaints as more of the picture loads.
      if (image != null)
         g.drawImage(image, 0, 0, this);
   }

   /* Play, Pause, Stop and the seek field go to the player as control strings. */
   public void actionPerformed(ActionEvent e)
   {
      String control;
      Object[] args;

      // For example the Play button gives "PlayerState=play", and 1500 typed in the seek field
      // gives "SeekState=seektime&time=1500".
      if (e.getSource() == seekField)
         control = "SeekState=seektime&time=" + seekField.getText();
      else
         control = "PlayerState=" + e.getActionCommand().toLowerCase();

      // The player's own trackID is sent so that its mediaControl accepts the request. The third
      // slot starts null and is shown only if the player fills it with a position.
      args = new Object[] { new Integer(player.trackID), control, null };
      player.mediaControl(args);
      if (args[2] != null)
         status.setText("position " + args[2] + " ms");
   }

   public void showControls()
   {
      controls.setVisible(true);
      validate();
   }

   /* enables each control in mask whose bit is in bits: 512 Play, 256 Stop, 128 Pause */
   public void setSensitive(int mask, int bits)
   {
      // For example mask 640 with bits 512 enables Play, disables Pause and leaves Stop as it was.
      if ((mask & 512) != 0)
         playButton.setEnabled((bits & 512) != 0);
      if ((mask & 256) != 0)
         stopButton.setEnabled((bits & 256) != 0);
      if ((mask & 128) != 0)
         pauseButton.setEnabled((bits & 128) != 0);
   }

   public void setPlayState(int s)
   {
      playState = s;
      showState();
   }

   public void setAudioActive(int a)
   {
      audioActive = a;
      showState();
   }

   private void showState()
   {
      status.setText((playState == 1 ? "playing" : "stopped") + ", audio " +
                     (audioActive == 1 ? "on" : "off"));
   }
}
