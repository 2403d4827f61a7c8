/*
 * Parses a tagged binary description of audio content from a DataInputStream in one pass, which
 * the constructor runs. A 22-byte signature and version bytes come first. After them the stream is
 * a series of chunks, each a 2-byte tag followed by a 2-byte length and a payload, grouped into
 * sections that end at a chunk tagged -1. readChunk loads one chunk into tag, length and data, and
 * the section readers decode data with readUnsignedShort, readInt or readString before they fetch
 * the next chunk, so each reader depends on the chunk the previous one left behind. Results land
 * in trackCount, tableCount and the nested entryTable and stringTable, which the public getters
 * index into.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class hm25audioformat
{
   /**
    * Packed from the two version bytes with the minor byte high: major 2 and minor 1 give 0x0102,
    * which is 258.
    */
   public int version;
   /**
    * Number of track groups read into entryTable; it stays 0 when the header section has no tag-2
    * chunk.
    */
   public int trackCount;
   /**
    * Number of string tables; readStringTable runs only when this is above 0.
    */
   public int tableCount;
   public int reserved;

   /* each row holds an int[3] of fields in slot 0 and its sub-table in slot 1 */
   public Object[][] stringTable;
   /**
    * One row per track: slot 0 is an int[3] of track fields 0 to 2, and slot 1 is that track's id
    * table, whose rows hold an int[3] plus a String[2] or String[1].
    */
   public Object[][] entryTable;
   public DataInputStream input;

   /**
    * Tag of the current chunk; -1 marks the end of a section, and readChunk also forces it when a
    * read fails, which ends every read loop.
    */
   public short tag;
   public short length;
   /**
    * Payload of the last chunk that had a length; an end-marker chunk leaves it unchanged.
    */
   public byte[] data;


   /**
    * Big-endian value of the first two payload bytes, for example 01 F4 gives 500; a payload
    * shorter than two bytes gives 0.
    */
   public final int readUnsignedShort()
   {
      if (data == null || data.length < 2)
         return 0;

      return ((data[0] & 0xff) << 8) |
         (data[1] & 0xff);
   }

   /**
    * Same for four bytes: 00 00 01 2C gives 300. A shorter payload gives 0 instead of failing.
    */
   public final int readInt()
   {
      if (data == null || data.length < 4)
         return 0;

      return ((data[0] & 0xff) << 24) |
         ((data[1] & 0xff) << 16) | ((data[2] & 0xff)
         << 8) | (data[3] & 0xff);
   }

   /**
    * Returns true for a full chunk and also for an end marker, which has no length or payload to
    * read. A negative length returns false without reading further, and any exception, end of
    * stream included, sets tag to -1 so that callers stop.
    */
   public final boolean readChunk(DataInputStream is)
   {
      try
      {
         tag = is.readShort();

         if (tag == -1)
            return true;

         length = is.readShort();
         if (length < 0)
            return false;
         data = new byte[length];
         is.readFully(data, 0, length);
      }
      catch (Exception e)
      {
         tag = -1;
         return false;
      }

      return true;
   }

   public final String readString()
   {
      // Uses the String constructor that takes a high byte, so each payload byte becomes one char
      // whose high byte is 0.
      return new String(data, 0);
   }

   public final int getTag()
   {
      return tag;
   }


   /* kind 0: track fields, 1: id entries of a track, 2: string table header */
   private final void setEntry(byte kind, int track, int id,
                               short field, int val)
   {
      // For kind 0, field 2 is the id count and allocates a new id table of that size, replacing
      // any earlier one. For kind 1, field 0 holds the latest sub-tag, and tags 11 and 14 put in
      // place the String[2] or String[1] that setEntryString writes to.
      switch (kind)
      {
         case 0:
            ((int[])entryTable[track][0])[field] = val;
            if (field == 2)
               entryTable[track][1] = allocateTable(val);
            break;
         case 1:
            Object[] idField =
               (Object[])((Object[])entryTable[track][1])[id];
            ((int[])idField[0])[field] = val;
            if (field == 0 && val == 11)
               idField[1] = new String[2];
            if (field == 0 && val == 14)
               idField[1] = new String[1];
            break;
         case 2:
            setHeaderField(track, field, val);
            break;
         default:
            break;
      }
   }


   /**
    * Mirrors setEntry: id is not used for kind 0, track is the table index for kind 2, and any
    * other kind returns 0.
    */
   public final int getEntry(byte kind, int track, int id, short field)
   {
      int val = 0;

      switch (kind)
      {
         case 0:
            val = ((int[])entryTable[track][0])[field];
            break;
         case 1:
            val = ((int[])((Object[])((Object[])
                                      entryTable[track][1])[id])[0])[field];
            break;
         case 2:
            val = getHeaderField(track, field);
            break;
      }

      return val;
   }

   /**
    * Needs an id entry whose String array was created by a tag 11 or 14; key classes 0 and 2 share
    * slot 0, class 1 writes slot 1, and other classes are ignored.
    */
   private final void setEntryString(int track, int id,
                                     short keyClass, String val)
   {
      Object[] idField =
         (Object[])((Object[])entryTable[track][1])[id];
      String[] keyTbl = (String[])idField[1];
      switch (keyClass)
      {
         case 0:
         case 2:
            keyTbl[0] = val;
            break;
         case 1:
            keyTbl[1] = val;
            break;
      }
   }

   /**
    * Returns null for a key class other than 0, 1 or 2, and for a slot that was never written.
    */
   public final String getEntryString(int track, int id,
                                      short keyClass)
   {
      Object[] idField =
         (Object[])((Object[])entryTable[track][1])[id];
      String[] keyTbl = (String[])idField[1];
      String retval = null;

      switch (keyClass)
      {
         case 0:
         case 2:
            retval = keyTbl[0];
            break;
         case 1:
            retval = keyTbl[1];
            break;
      }

      return retval;
   }

   public final String getTableString(int table, int id)
   {
      return ((String[])stringTable[table][1])[id];
   }

   /**
    * Each row starts as {new int[3], null}. A num of 0 gives an empty table, and a negative num
    * throws NegativeArraySizeException.
    */
   private final Object[][] allocateTable(int num)
   {
      Object[][] table;

      table = new Object[num][2];
      for (int i = 0; i < num; i++)
      {
         table[i][0] = new int[3];
         table[i][1] = null;
      }

      return table;
   }

   /* header ids 110, 111 and 112 map to fields 0, 1 and 2 */
   private final void setHeaderField(int table, short id, int val)
   {
      switch (id)
      {
         case 110:
            ((int[])stringTable[table][0])[0] = val;
            break;
         case 111:
            ((int[])stringTable[table][0])[1] = val;
            break;
         case 112:
            ((int[])stringTable[table][0])[2] = val;
            // Field 2 is a string count, so the table's String array is reallocated to that size;
            // a negative count gives an empty array.
            stringTable[table][1] = new String[Math.max(val, 0)];
            break;
      }
   }

   private final int getHeaderField(int table, short id)
   {
      int val = 0;

      switch (id)
      {
         case 110:
            val = ((int[])stringTable[table][0])[0];
            break;
         case 111:
            val = ((int[])stringTable[table][0])[1];
            break;
         case 112:
            val = ((int[])stringTable[table][0])[2];
            break;
      }

      return val;
   }

   /**
    * Each table is a run of header chunks ended by -1; one more chunk is then read to reach the
    * next table.
    */
   private final void readStringTable(int num)
   {
      int stringID = 0;

      stringTable = allocateTable(num);

      readChunk(input);

      for (int i = 0; i < num; i++)
      {
         while (getTag() != -1)
         {
            setHeaderField(i, (short)getTag(), readInt());

            // A tag-112 chunk is followed by that many string chunks. Only tag-113 chunks are
            // stored, at their position j, so any other tag leaves slot j null, and strings beyond
            // the array's length are dropped.
            if (getTag() == 112)
            {
               int len = readInt();

               for (int j = 0; j < len; j++)
               {
                  readChunk(input);
                  if (getTag() == 113)
                  {
                     String val;
                     String[] strings = (String[])stringTable[i][1];
                     if ((val = readString()) != null && j < strings.length)
                        strings[j] = val;
                  }
               }
            }

            readChunk(input);
         }
         readChunk(input);
      }
   }

   /**
    * Reads one chunk group per track, each ended by -1. Tags 1 and 2 fill fields 0 and 1, and tag
    * 3 gives the id count, followed by that many id groups.
    */
   private final void readEntryTable(int num)
   {
      int entryCount;

      entryTable = allocateTable(num);

      readChunk(input);

      for (int i = 0; i < num; i++)
      {
         while (getTag() != -1)
         {
            switch (getTag())
            {
               case 1:
                  setEntry((byte)0, i, -1, (short)0,
                           readUnsignedShort());
                  break;
               case 2:
                  setEntry((byte)0, i, -1, (short)1,
                           readInt());
                  break;
               case 3:
                  entryCount = readUnsignedShort();
                  setEntry((byte)0, i, -1, (short)2, entryCount);
                  // Each id entry is its own run of chunks ended by -1. After the last entry the
                  // tag is still -1, so the readChunk after the switch fetches the track's next
                  // chunk.
                  for (int j = 0; j < entryCount; j++)
                  {
                     readChunk(input);

                     while (getTag() != -1)
                     {
                        setEntry((byte)1, i, j, (short)0, getTag());
                        switch (getTag())
                        {
                           case 11:
                              // key and value separated by "&&"
                              String val = readString();
                              // A tag-11 payload without the separator stores nothing; for example
                              // "a&&b" stores key "a" and value "b".
                              int sep = val.indexOf("&&");
                              if (sep >= 0)
                              {
                                 setEntryString(i, j, (short)0, val.substring(0, sep));
                                 setEntryString(i, j, (short)1, val.substring(sep + 2));
                              }
                              break;
                           case 12:
                              setEntry((byte)1, i, j, (short)1,
                                       readInt());
                              break;
                           case 14:
                              setEntryString(i, j, (short)2,
                                             readString());
                              break;
                        }
                        readChunk(input);
                     }
                  }
                  break;
            }
            readChunk(input);
         }
         readChunk(input);
      }
   }

   /**
    * Skips the title section; its tag-1 string is decoded but not kept.
    */
   private final void readTitleSection()
   {
      readChunk(input);
      while (getTag() != -1)
      {
         switch (getTag())
         {
            case 1:
               readString();
               break;
         }

         readChunk(input);
      }
   }

   private final void readHeaderSection()
   {
      readChunk(input);
      while (getTag() != -1)
      {
         switch (getTag())
         {
            case 2:
               trackCount = readUnsignedShort();
               break;
            case 8:
               reserved = readInt();
               reserved = 0;
               break;
            case 3:
               tableCount = readInt();
               break;
         }
         readChunk(input);
      }
   }

   private final void readFileHeader()
   {
      // Signature compared as text. On a mismatch a notice is printed and the method returns,
      // leaving version at 0 and the stream just past those 22 bytes.
      byte fileType[] = new byte[22];
      int vmajor;
      int vminor;

      try
      {
         input.readFully(fileType);
         if ((new String(fileType, 0)).compareTo("HotAudio Content File.")
             != 0)
         {
            System.out.println(" It is not IBM HotAudio haf file! ");
            return;
         }

         // The three bytes after the signature are skipped before the major and minor version
         // bytes.
         input.readByte();
         input.readByte();
         input.readByte();
         vmajor = input.readByte();
         vminor = input.readByte() & 0xff;

         version = (short)((vminor << 8) | (vmajor & 0xff));

         if (version == -1)
            return;

         // Skips a 2-byte field after the version; this read does not happen when version is -1.
         input.readShort();
         return;
      }
      catch (IOException exc)
      {
         return;
      }
   }

   /**
    * Sections must be read in stream order because they share one input and each reader begins by
    * fetching its own first chunk; entryTable is sized from the trackCount that the header section
    * reads.
    */
   private final void parse(DataInputStream in)
   {
      input = in;
      readFileHeader();
      readHeaderSection();
      readTitleSection();

      readEntryTable(trackCount);

      if (tableCount > 0)
         readStringTable(tableCount);
   }

   public hm25audioformat(DataInputStream in)
   {
      parse(in);
   }
}
