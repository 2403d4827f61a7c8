/*
 * Decodes a stream of fixed-size compressed audio frames into 8-bit coded samples and feeds them
 * to sun.audio.AudioPlayer through this object's own InputStream methods. Three worker threads
 * share one run method. The decoder thread decodes each frame into 240 bytes with decodeFrame and
 * pushes them into an 80000-byte ring buffer, a reader thread copies the whole input into memory
 * when looping is configured, and a player thread starts AudioPlayer and watches for buffering
 * timeouts. The player drains the ring through read, which hands out a filler byte while too
 * little is queued. The control methods open, play, pause, restart and release change the shared
 * state fields and status codes and report them to the Observer; construction must come first,
 * then open, then play.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Observer;

import sun.audio.AudioPlayer;

/**
 * One object plays three roles: the InputStream that AudioPlayer drains, the frame decoder (the
 * decoder field points back to this object), and the Runnable body for all three worker threads,
 * so stream fields and decoder fields share one instance and one monitor.
 */
public final class hm25g723task extends InputStream implements Runnable
{
	/**
	 * The three threads run the same run method and tell their roles apart by comparing
	 * Thread.currentThread with these fields; release nulls them after clearing the loop flags.
	 */
	public Thread decoderThread, readerThread, playerThread;
	/**
	 * state drives the decoder thread (0 decode, 1 rewind requested by restart or by read at the
	 * end, 2 input exhausted, 3 idle), readerState drives the reader thread (0 read, 3 idle) and
	 * playState drives the player thread (0 start requested by play, 4 monitoring, 3 idle).
	 */
	public int state, readerState, playState;
	/**
	 * Each thread keeps looping while its own flag is true, and release clears the three run
	 * flags. playing is true between AudioPlayer.start and the next stop, and read returns -1 once
	 * it is false.
	 */
	public boolean playing, decoding, reading, playerRunning;
	/**
	 * Single-element arrays passed as the second argument of Observer.update, so an observer can
	 * tell these events apart from the status array, which is passed the same way.
	 */
	public static final int
		_ERROR_EVENT[] = { -23 },
		_END_EVENT[] = { -22 },
		_EOF_EVENT[] = { -24 },
		_TIMEOUT_EVENT[] = { -7 };
	public Observer observer;
	/**
	 * status[0] carries the public state code: -11 after construction, release or an error, -12
	 * after open, -13 while playing, -14 while buffering, -15 after pause and -17 after a rewind.
	 * totalBytes and pcmLength cover whole frames only, and endPosition is the output byte count
	 * at which read reports the end, or -1 for endless looping. bufferWaitCount counts read calls
	 * up to bufferWaitLimit for the player's timeout wait.
	 */
	public int startTimeout = 2000, stopTimeout = 2000, totalBytes, bufferWaitLimit = 2, bufferWaitCount, status[] = new int[1], readPos, pcmLength, endPosition, loopCount, remainingLoops, decodePos;
	public boolean looping, repeatFlag, endNotified;
	/**
	 * The ring holds up to 80000 decoded bytes between writeBuffer and read; inputBuffer holds one
	 * frame, or the whole input when looping.
	 */
	public byte ringBuffer[] = new byte[80000], inputBuffer[];
	/**
	 * readIndex and writeIndex are ring positions wrapped at 80000, available is the number of
	 * queued bytes, and consumed counts bytes handed out by read since the last open or rewind;
	 * getPosition and end detection rely on it.
	 */
	public int pcmFrameBytes, frameBytes, readIndex, writeIndex, available, consumed;
	public DataInputStream source;
	public hm25g723task decoder;
	public boolean silenceFlag;

	/**
	 * One frame yields 240 samples, handled as four 60-sample subframes throughout the decoder.
	 */
	public final float synthesisBuffer[] = new float[240];
	/**
	 * Four rows of ten filter coefficients, one row per subframe, filled by interpolateLsp.
	 */
	public final float interpLsp[] = new float[40];
	public final float predictedVector[] = new float[60];
	public final float lsp[] = new float[10];
	public int[] pitchLag = new int[4];
	public float[] pitchGain = new float[4];
	public float[] pitchScale = new float[4];
	public final int frameError[] = new int[1];
	public final int frameParams[] = new int[1];
	/**
	 * These 250-entry arrays put ten samples of filter history in slots 0..9 ahead of the 240 new
	 * samples, so the filters can index up to nine back from any position; decodeFrame loads and
	 * saves the ten history values around each frame.
	 */
	public final float synthesisMemory[] = new float[250];
	public final float postFilterInput[] = new float[250];
	public final float postFilterOutput[] = new float[250];
	/**
	 * Marks positions given a pulse by the first pulse set, so the second set at rate 3 skips
	 * them.
	 */
	public final int pulseMarks[] = new int[60];
	public final int bitPos[] = new int[1];
	/**
	 * One entry per bit, each 0 or 1; 360 bits covers the largest frame size of 45 bytes.
	 */
	public final int bitBuffer[] = new int[360];
	public final float scratch[] = new float[60];
	/**
	 * 67 entries: five samples before the lag point plus 62 more, enough for 60 outputs of a
	 * five-tap filter reading window[j+3] through window[j+7].
	 */
	public float shiftBuffer[] = new float[67];
	public final float evenPoly[] = new float[6];
	public final float oddPoly[] = new float[6];
	public final float lspVector[] = new float[10];
	/**
	 * Each row gives the first destination index and the count for one split codebook: 3 + 3 + 4 =
	 * 10 values, and with an 8-bit index the codebooks need 256 * 3 = 768 and 256 * 4 = 1024
	 * entries.
	 */
	public final static int codebookRanges[][] = { { 0, 3 }, { 3, 3 }, { 6, 4 } };
	/**
	 * Rows are indexed by rate (row 4 serves the second pulse set at rate 3) and columns by
	 * subframe; a position code at or above its threshold places no pulses.
	 */
	public long codebookThresholds[][] = { { 593775, 142506, 593775, 142506 }, { }, { },
		{ 2558620845L, 2558620845L, 2558620845L, 2558620845L }, { 2598960, 270725, 2598960, 270725 } };
	/**
	 * Number of low bits read and appended to each grid digit to form a subframe's full position
	 * code.
	 */
	public short bitShifts[][] = { { 16, 14, 16, 14 }, { }, { }, { 30, 30, 30, 30 }, { 21, 18, 21, 18 } };
	/**
	 * Per rate, the distance between candidate pulse positions and the choice of comb table in
	 * decodePulses.
	 */
	public short codebookType[] = { 2, 0, 0, 1, 1 };
	/**
	 * Pulses per subframe, which is also the number of sign bits read for that subframe.
	 */
	public short pulseCounts[][] = { { 6, 5, 6, 5 }, { }, { }, { 8, 8, 8, 8 }, { 5, 4, 5, 4 } };
	/**
	 * Radices for splitting the combined grid position into four digits in readGrid.
	 */
	public int gridSizes[][] = { { 9, 90, 9 }, { }, { }, { 3, 9, 3 }, { 2, 4, 2 } };
	public short gridBits[] = { 13, 0, 0, 7, 4 };
	public int errorFlag, lspIndex;
	public int pitchLags[] = new int[2];
	public int lagOffsets[] = new int[4];
	public int gainIndex[] = new int[4];
	public int pulseGainIndex[] = new int[8];
	public int pulseStart[] = new int[8];
	public int pulseFlags[] = new int[8];
	public int pulseSigns[] = new int[8];
	/**
	 * Kept as long because a digit shifted left by 30 bits plus 30 more bits exceeds int, as does
	 * the threshold 2558620845.
	 */
	public long pulsePosCode[] = new long[8];
	public int rateIndex;
	public boolean postFilterOn;
	/**
	 * Consecutive bad frames, capped at 3 in decodeFrame.
	 */
	public int badFrameCount;
	public float gainMemory;
	/**
	 * Running average of the normalized lag-one correlation of the signal, updated by
	 * applyPostFilter with weight 0.25 per subframe.
	 */
	public float pitchCorr;
	/**
	 * Smoothed post-filter gain carried from subframe to subframe and across frames; reset sets it
	 * to 1.
	 */
	public float agcGain;
	public float lspPrev[] = new float[10];
	/**
	 * 145 history samples followed by four 240-sample frame slots: 145 + 4 * 240 = 1105.
	 */
	public float excitationHistory[] = new float[1105];
	//--Filter memories kept between frames
	public float pastSynthesis[] = new float[10];	
	public float pastPostFilterInput[] = new float[10];	
	public float pastPostFilterOutput[] = new float[10];	
	/**
	 * Slot 0..3 that the next frame writes into excitationHistory; frameCount restarts at each
	 * slot 0, so frameSlot cycles 0, 1, 2, 3, 0.
	 */
	public int frameSlot;
	public int frameCount;
	/**
	 * Frame size in bytes for each rate code, set by initialize.
	 */
	public int frameBytesByRate[] = new int[4];
	//--Reference tables
	public static final float lspMean[] = new float[10];
	/**
	 * Each holds 256 vectors (768 = 256 * 3, 1024 = 256 * 4), selected by one 8-bit part of the
	 * 24-bit index.
	 */
	public static final float lspCodebook0[] = new float[768];
	public static final float lspCodebook1[] = new float[768];
	public static final float lspCodebook2[] = new float[1024];
	public static final float[][] lspCodebooks =
	{
		lspCodebook0, lspCodebook1, lspCodebook2
	};
	/**
	 * Each row has 20 floats: five filter taps, then their negated squares and ten negated
	 * pairwise products built in the static block. 1700 / 20 = 85 and 3400 / 20 = 170 rows, the
	 * same limits parseFrame checks for short and long lags.
	 */
	public static final float pitchCodebookLow[] = new float[1700];
	public static final float pitchCodebookHigh[] = new float[3400];
	public static final float[][] pitchCodebooks =
	{
		pitchCodebookLow, pitchCodebookHigh
	};
	/**
	 * Pulse magnitudes indexed by a 0..23 gain index, stored as unscaled integers.
	 */
	public static final float gainTable[] = new float[24];
	/**
	 * One full cosine period sampled at 512 points; lspToPoly indexes it with each lsp value and
	 * the slot after it.
	 */
	public static final float cosTable[] = new float[512];
	/**
	 * Counting tables built by buildCombTable with widths 15, 30, 60 and 52 and rows 4, 6, 8 and
	 * 5, used by decodePulses to turn a position code into pulse positions.
	 */
	public static final int combTableLow[] = new int[60];
	public static final int combTableMid[] = new int[180];
	public static final int combTableHigh[] = new int[480];
	public static final int combTableAux[] = new int[260];
	/**
	 * Packed table data read by the static block: each pair of characters gives one signed 16-bit
	 * value, and the values fill lspMean, the three lsp codebooks, the pitch taps and gainTable in
	 * that order.
	 */
	public static String tableText = "L{R\261^Jjvvp\200\257\215h\2264\243\314\254\206@@@@@@>2:\344;8=#9\316:\332=m8e7\233<\223;\3368" +
		"\252<4;\3076\252<\314:#:\343;%:M9Z;\0059\3527D<7:\3377\335<\231:\2055u<\036:\0212\261<\2318\2310" +
		"\241?P?\347@\036=\253>??\240<^>n>\235?\204?\234>*>\352>@>\241=\341>A<#@P@S=tA\266A\351<t>\346@5>" +
		"&>7A:=N=\324?\255G\343=Z<\344Je?\252>\340J\320AqC\260G\342@\273B\033J\016>\344B=L?B\252@\035L" +
		"\372?\216?\021P\273A\311EXOBB\372F\346R\001@\177=\370D\015?i=dF\350@\354>\361G\265?>@\030GEA\241" +
		"@\277H\335;\210@\374@K=??\365=\225<s@\036=\272=\330<\365>\274<\212;\347>\331:\251=\321=\177:\312" +
		";\031?\216?\023>s@c?7=\257?h@\277;\012@\237<\212;\274B\210:x:jA\001?\310=\177BD>\320<\177B\027>" +
		"\306=2C\015<'=\332B\344<\037=MEG:|>\354F\244>G;ZFG;e9\352E<<8:{=\261;\301:0<\011;\2779\270;\334:" +
		"58m9\232=\322:=@y>i9\365A=;\0349\036?\265<\3277\324=(9\2148[>\3247\3323\256:5;`8\2474\350;\2015" +
		"\3674\031@\347?L@\224A\235>\244?g?\030>\340B\270@#=/A\325@\204>\301>\205@\347=\022=~>-<\352?2>" +
		"\341;\377>\177A\225?\370>\037B\233?\326>fA\202?e=\267@\363>\003<ZA\002>\035<\134Bk@\003=3CPAP<" +
		"\001?\254>\300<\357@\222=(:\363@.?\224:\366A\346>48\017Ai=_7!?\321<\037=\352@A=\244<h?\275<\016:" +
		"->\367=7:\042?\251<68\026?\343>\3409n=\010=\3008#>C<\2237\271A\020<\021;^@\217;\3239\003?\210:" +
		"\3677\365?|>\2466\305?\200<\3775F>=:\3324[?g@D;\262< >\373;}>\325<\002<\276=\253;\322<\200>\276<" +
		"l:c=\315;\2719\206<\271<\003<\351=\223<\003:\037;\027<\201:\303A\371@Y<\361B\317?%;\243D\307?" +
		"\322=\177C\230@=9\271A\337A\324??A\202C\307>\262B\336A3>\034CcB\217=\336D\270B\217<\022B\015@" +
		"\367A\311C\231A\275@\252B\241@~?%CX@\006>\373B\037Ce@\230D\266Cl@\216DDA\256>\034E]B'?SF\217B" +
		"\215?\361C2B\277?MC'C\004>\011E\034D\261=\331C\034A\245B\306D\013B\333B\353D\314F]C\276E\260G" +
		"\037A\035D\262BU@:E\335C\300A\307F%D\236@\243D\230D\202CbF|C\216D\256C\351D\311AWF\367D&B\353EzD" +
		"~@cE\313ElA\354E\324E4@hH|Fz@\231C7B`D\006D\241C\335D/DFEfE\015EOCUGYEkD8G\265F\374D\025GKGEF" +
		"\331C\232H\245E\227EUH>G\213B9KoIoD]@t@\343?\364@&Au>T?\371B\253@g?fC\230A3=\262B ?q=)D+@\333>`E" +
		"\004B\303AFDy@\246AuFx?\212B\263F\235BVA\221B\303A\010B6B\336B\011@\012D\246B\322B\244D\253B\332" +
		"B\356D\007D\260?\275A\271BM@jB\004C\313@\227E\020DKA\360H\205C\310@\311C\025Et>\201C6D\260<\371G" +
		"AD\036=\021Ai@\006<\356B\355A\376;GB\270Cz>\257= @\355=O<'@\320>\214?7CD?\315?ME^=\242>3A\266;=?" +
		"3B\277<\311?\357D\261;C>y@\336:\275=pB @\354@\230A\323A\302@?B4>LBJC\316<\202B\323E\254>\265AmE" +
		"\200>\334C@GU=\333C\211I\263A\375?\306@<B\265?\351B\023A[?CC\246A\010?\314E\245B5@\364DcBTA\330E" +
		"%C\363A`GNEmC\042I\034C\274D\003K\017E\265F|M\216D\267FPI2GzE\331J\326?6@\306C*@\332A3EkA<CXD" +
		"\235A=E|F\220B:C\236F\210CSB$IPCZF\377ECA\021H|F\274?\310E\353F\215>\276G H\271C\273D\011HBA\010" +
		"E\010H\311E\025ECD\371E\265F\244E.F0F\012FPFdF\342H\235E\255H\216D7G\347I\255D\237E\225K\214E!H" +
		"\336G\363F\227H\134G\336H(F\365H3G\213I~I\023G\341KqKVI\032I'M\311G\033MuP_J\216C\204J\253H1F!J" +
		"\025IaE\307L=K\237IrL\202LvJ\243P\240O\352DXF:GZD\032H\177H\000E(H_J\034FeI\373L\202H\366I\211J" +
		"\036A\340F-J\320B\025I`L!D$I\205O\312HnH\034M0G\033J\330Q\360E}M\363OdD\000O\217SzF\335R\371W" +
		"\274@@@@@@7\376:*@\2145\344;B:\3504!<\004>\3431\1347\262>\3430\326>\324>\1775\233.\2641)2\231-" +
		"\2449p?\015=L@\224?\247;\231A8@\254:\266D\317<\375<\300A\306=\0079\232@\227;\3018&C\3458\0366MA" +
		"\3338\0168&E\3536\2729\365CM5\2056\223E_<\224D$A\0359\343F\330B\232;\216B\251AX9wA\311B\204:HDuD" +
		"\3577\313?\237E\3006x;\001I\2032\276?\221E\263:\313?\336<\3657t?\217;\303:o=j:=9*>79p8\365<\0138" +
		"\32772:T6\0345\035;\3124\023@\352@n<\015?\177?t;\301A\206?|:DCLA\211<\020@\011A\261;eB\312?o;" +
		"\034D\270?1;\200D\363>=8\365<\306=\014:\252=\302<\3548\277@\361=]:\362>;=29\276@\016>\2517qA\222" +
		"=2<\012A\345;\371<OB==\341:\300Cy:18lA\245<\2678)?\006;`9\014=\354:\2448B?\367;\2717\374?\315:" +
		"\3325+?\2409\2058\240?:7\2544\266=\2679\2275\025=\327:\2233n<\2138]3\042<\024FHG\3218\002B~G\020" +
		":\211D\264J\2315\305F\024E\3546\212H\001I\033COG\266E\333B\205J\272E\240@,H\325G\235>{K\277HI=" +
		"\226H\302JE:\002L\301M@> ?\210AF@\271?\253?\211B6>\244@\016DN?tC\225Fi>wB\374C\351=\300=\011E$=0" +
		"<@?_=1>\225=\014;\371>\364=Z>\337?\206:8>u@\2248\003>\134>.9.=eCy6\307?VA\2769\206Ae>16mA\351=" +
		"\0145\031CrA\020>\332@\266>\311=\333@\006<\326=\216B\353>\374:\370D\303?\230;\373@\301>\374;\240" +
		"B\243<\346A\361A\302>\314?\310A&=\306@*C\223=\311B\232@\300@nD\213A\332@\337B\013?\257>\230D\356" +
		"?\353=\357E\256A\257>\332F\323A\252<|F\357B\256@mG1C\201>\301K\212Be>F@GA\321@t@\210CkA\337BvB" +
		"\334@iA\023D\002@\302@\204C\375?\205?'F\261?\331=\253AD@\026<\243?\342B\244>\377>\232C\005<,=" +
		"\240F7A\320=\237CKB%=\355F\243?\237AsB\321>\302C\204C\247<\022A\320D\007A\254B\236D\037@y@\213Fc" +
		"@\327A\027H/?\357C=E\036@#E\376D\211B\322D;F\265B\330E\006I\211AG?\301A\374AH@\231C\011CZ@\353B" +
		"\200Cu@\372D\012A\324A\016BEA\223C\326CZE@E\317@\004E\355G#A\255F\217E\011B\340I\232F\354A<CfD" +
		"\026B}B\011D\306DvEEE\334D\020F>D\344D\265B=B\303C\240DHC]D?C\304BsGcE*B\341IHFHD\251L\350E\375D" +
		"ZFzG\331EfG\004I\235G*HLM\022HIJ|D!?\312@\212F\377@\002A\345H^?\016>qC\012B\360>\220D\275C\370?" +
		"\322D&D;=\265E\252C\341A\321G\350D\317@(A\327=P?MC\233;\342@\354?]<\344<`<$;\251:\334@H:>>\274A" +
		"\2419K;3=d>\263<\031<\353?$:\002;s;\2118\231<I;\3336Q:\2249A5\2338\3356\3203{<\2529\343<1=\3747" +
		"\325=\206;\3676\004?\340:\325:W@G9\0147$=\250:\1775\214<06\3663\363?\0104\0307\024?\2272\0011" +
		"\304A|;\250<\306=\3328\250;\033< >\025:S<X=\3008\006:J:\222:@;o8\3368\2359d;\0028\2777\366=R6+7l" +
		":\0236\3235\317;\3466R2\275:\0034\3530\305;\2707\216:\317<W5l9\0339\0065\3578\206:B4Z5\0007\2207" +
		"\254=\2355I4R;\3628h4(;\2368\2042<9\2419\2152V>G6a0\2408\3416#5\2227H2\3206\3373\2658h2x277y3e." +
		"\242>eC\365@\333?\253E\225Ba=KF\254D{?gHEE\211:\247H=E\366A/F\275BQ@JG5B$HbG\252C\022KOH6C\317C" +
		"\212CYA\344D\007C?C\237D\025A\003CLF\020B\004CvE=A\134E\250H\227B\241FBIAB\262B\134I\200D\343C" +
		"\373JZD'?9LlD\253B\026M\247F\002A\354J\356F\260E[K\354D\017G\032M\003G(E\020DJF\271C\247D\366H" +
		"\263DLGOI\204D\021GPF)E\025FeI\134F3D\000F\211G\212E\010G\252I\021A\021J\324J\030CCNvMJG\215JgJ" +
		"\177KIJ\371I\344J\216I\307FqHnK\332E\134G&K1G\017M\244K\240GXQ\370K\336H\221DVJCHfE\223M*INI\017" +
		"G\243K\350G\212IBO\322L\010K\254N\242L\212M,H NHO\300KFI\277MiK=G\313R\245LRJ\205P\274O\322R_O" +
		"\030N\220O\003T\026Sp@@@@@@@@B\231B@=\042A\216A\354D\177>\134?\274B\314B\256>\271=\004A\272C_@" +
		"\315<\344DPA\331@\260=\026D\243B\336?\365<\361E\315A.>\005;\371CSC)@\262>tC\034F\310@\030=\227C/" +
		"D\031?\274;aDqA\317@\372?;D.@\001=\212?\277A\205@\004@s=\277C\235?\005A\236>vD-BwB\212>\346E<C" +
		"\265@\022=;G+C\351@\261<(E\247DhA\216@fG\354E\374A\013@\305HND\342?\336?\307JQE\345A:>\313IFF" +
		"\322?><\200K|G\323B=@\312M=IxB\311>\242@\033@\360>\262>\013A\362?\362>\215<\320>\350AmAI=\030<" +
		"\255A\026B\321>\304A\343>\220?\235>{A\237<\207@H=\016CU?\025@T<\202An=\356>\340;\271DP@\254=\244" +
		"<\244Eu@\022;\1779\301A#B\215>\342;\314C+Cx<\036;\240B)@z=\363:\235A\232@7<\2559\255ANC\134=p8ED" +
		"\370B\022?b?\177E\016D\334>\244=\240F\372@\363?\373=7G?C\234=\246:\276?\256@\036>'<\033?\203@" +
		"\232?\316:%?\250D~?O=D>\211B\035=\347:*<\377?\231>\341=\347<\350>\232>\245;\035=U>\335=\3729\324" +
		"<\373@\022<\254;\31088@`<\3229\251?\020?);\306@t>\342>\2479\310>\324AI=h<\346=\377A\012?I;\313<[" +
		"B\363>\2518|;\267?\376?\330=\177;_>\221?\343;\2318\014@\013=d<X9\243@J<\0008\0128%A-?\300:\2449X" +
		"A(>\0119~6T=\263=,;\302;\254;\002>\0379\226:C=\205;\213;\2009Z;8:w7&:M=o;|7[5\030@L=%:t;\325?" +
		"\030<\2617\006>\207>i>\1347e93?\263<d4\2029\207977\012=\371A\226:\3315l>\276?37\3725#;\213@\2107" +
		"\3353\241<{A\3064\2733\134=\323B\2750\375/\026<\337Cc:9<\363>\311=\034:\270;\257>Y;C:\3109\246;=" +
		">\2368^8\313;\234;T:\2667\2228S?\3007-4\2125\273>\012<\212;<9>@\3719\360<\2557\243=\033@S<\013;" +
		"\307A\240@\370;\251:\364=\315=\035;\0009\303<\261?h:b7\253<\214<%:&6\372>}<\2448\3375T=\230=\350" +
		"9\3621'<\3136\3506`A\177Ao4\3447\021>\012B}2\2747\343@q?\3177\211>\200B\343?\2565K=,D\017A\0375" +
		"\304>Z?xB\2432{<u?zB\0001\305@\355A\235@>-\302:\231?\036C\260CI>@@\262?6D\042?\376A\372?;B\234B" +
		"\245A\004>\340D\010CIB\343<J:\344?\361;\210?R6\353?/;\273<\016:`=\237;\323;\0348\200<!8k8\2138K<" +
		"\042;\024?\3273\312<\2758'?~?\244<\312A\312>\002>>:=Bg@\012=(9\177C\316A\213<\361;\353C[?\235;" +
		"\255;\330B\013BG;\010:\031F\325B\334<X8\277@\240@\023:q7\334C\177@\356;\315>\312A\336?<:S:\331A" +
		"\314>\340<LA\367?\005<y8,B\002>\210;:8\215>\367?\036<\0056\2309\014?\251=\3427\317A\266>'@\2144|" +
		"@'?1=\216D\220BvB\021@\021F\325BtA\277@\242G\252B.CX?\337Bl?\000Bq?\343C\254@\342C\321?*C\001B" +
		"\343EP@\314B4>\264C\223B`A\250>\021E}A\314C\256?*E\370C\237>\013>/B\302?\277=\222?\356C\212A\006" +
		"?;?\021DmC&?\342C\007D=Aj>WA\301E\001B*>\317=sEu@2AY<_F\376C\334A\020B\231FgE\240?F@\016IcD\327>" +
		"\212A\271=\353>#<DCS<*>!>v>\246@\027Ag=\363<\344?\307C];\251@\272>\213A\022:x?\307A\257C\334@*A" +
		"\203CB=\025@\321@^C$@Z@\202C\221@\235?\257?\313D-A\032>\261:iD[@\032>F:\322B\366C\042@\230B\250@" +
		"G@\216ApDd@t?\002C\203C\201A\006B\311E\217<>A\020@o@\235=\002D\357?\031A\273@\262?\336A(A%B\027@" +
		"4B\236B\370?\364A\007B\337Bb=\013?3@\321Cs>\310ByA\000D\250@\032@\272AID\317@&B\042C\344C+@\312A" +
		"\035@dA\002A\324CS?\367C(A1D+A\303D\017@Q@\017@\003?\361BrA\246@u?\242A-A\303A\036@\375B\346C" +
		"\177B\300Bn?{BKB\245@yA\355C\276CA@\257@\203D\326BxA?D\032Cx@;C\210E\313DrC\240A!C\334E\002B\335" +
		"B\024FCG\227B\316FvA\375A\221D\227B]A\030E\315D0D\206CZB\037D\217B\334D_C\237D\350C<CJD\221CfGFD" +
		"\134E7FsH\247C\261FPD1A\307B\026C\250GTB\231E\375AXC0B\250E\273B\201GKD\034F\262EbD\274DpEQF\305" +
		"G\267DBHmDTH\203D\345F\254G\351J[E(@Y>\005?7?\326Ab>\355A\354>\204?\374<1B\037CD@5=\025A\024@oA" +
		"\216<\301Cn@\322@+A\260<|<\201?uA{9\042;\177Ca@Q>,>\336C\276>Q<+=\305B\014Ac;\233>\333Bp><=c?>B" +
		"\347>D:\253@\023?\015?\002>\224BmA\202=\302?mB\246<\322;\037?\354?\371>\274:\271?\231>\002=N9" +
		"\032@\026=%:\2658l?\344<-?\021<\350>\345?A@W;\205?\223A\200=\256>Y<\303A\241<19\015=\370A;:\264<" +
		"\345>\306A\3717\021:m?\267A\367>\377:\226:8?4>\3317\377=\027?8<\0018\3029'@`<J6\211:\361<\225>e>" +
		"\011?\227?T<\265>\226AT=\335?\340>\260@r=z>\226<B?6<g?{>>=X=\001=\335<\236<=>\266>5<8=\334<\225?" +
		"@:\376<\036;\336<$9\036<\007=NB\010C\254@\315@#C\025E%@\225@\274E\366D\014C\023?\031F\006C'E\011" +
		"A\370H5D\234CAA\370I\010E\010D\031A\244I\352G\265FVCjC\325D\256B\237?\272A=GQCM?\305F\360E\042Bo" +
		">\231G5IMB\026?\245K\027J\264D\363A\213N\220L\012F(BSF\212GoC\243@\367F.G\364FB@\241G^H\256EBB" +
		"\323H\356J\006GZC\304L\363H\214F\373C$NqI`I\250E\355K\253M\375JGEf@@@@@@@@@@C`E\030@\347?@>\356>" +
		"r=\222A-JOAwE\013@\320CPC\340D\033?\363ASM\002D`;Z?\303?\030>8A\275S\343@\312A\214H\347JNE{N\245" +
		"K\203<\311C\2429\331E\264H\242H\373A\231C\356@MQ\273M\035<\034=\261=l@>@2W\341I\336B\2629\217W)Q" +
		"\021;\033>\342E\257_qA?>\253L\210=/B\240I\042OfJ]=\217K%U#>\254LcBAE\23616,\006I\344W\272D\223>" +
		"\272G\351R\345J\016I\200R>0tF\3018\351E\343F\345a\262J\334cs<QB39G5\231]\274EEC\352M\234N\235C" +
		"\262O\022D\362ISG>=O@\272g\266B\233A\0018)i\002O^=1<\223IpS\371N\202J\2158\351C\134Lme\241>\2549" +
		"\215G;7\020f\032O\341)\264=\3260\357A\1343\355A\276R\314_\20370H\326<\335K\007n\3269\265C\363," +
		"\373>\220Z\245N\373E\210@\330e>P\3078\270E\022I\020@\001c\211T13\364aPK\134@LBeH\224H\2355\026[>" +
		"c\226:\372?LAVs;D\013?\2378\245`YX\275C\3256A8.HM5cW\350g\212^\323c\0112\357I\351:Z:\252`\271e" +
		"\2054\265F\232KC/\251UOa!J\004@\315x\030B\362AA?\320n\3428\375GN<~<\314N\320G\376H\030Q(L{;\243B" +
		">B\020w\037?h.\037R\032g\300FaM|>\200G\314|'8\016B\321/\023GtO\272U\315X\214B\0317Ey\343N\211<" +
		"\210:\327V\351t[3\377E\200R\246e\375Dq6\235L\012Gs1\030p\306Z29)E\331I\232I\013E\244b\2149\220r" +
		"\263V;7\253C\037z H\256;cC\316>PRo\134\327StB\2122\013D\3477\344T@t\372:\266:F<\017_?e\340:\2243" +
		"\234B\237F\3407\006l\035L\3038\321<\373e\017[\321@\025=\261\202\267B\254>\300S @c25N\316ah<dE" +
		"\3565\300z\377J\272,?4&?\013U\267Y\273LDz\0354\336GR<uE_T+knH;1\372O\003U3RJGWG\2707\355J\002." +
		"\253r\217]HU2==L\323/\013R9Gn9\223D\263\201#B\014G\3720;g\202n\2166\2045\030k.lY1\001E\367M\262C" +
		"\313J\345cJNv?\302\204\232M\3318mD\2028*DX7\314O&\177\320d\312qd8\345C\002=\327F\354P\247\134" +
		"\033X\377C+5\000U7\203\3366\017B\220D\373<\356D\3518\272~\270O\3177:l2?-Nf<.:\366~\034\134\2169" +
		"\277/d>AZRm\321RY^(Q\015G\321G\235[\275M\252K\327V+`Db~V9c\030_\367O\236M[@@@@@@@@@@CH@\024B\013" +
		"B\336CiEPEd?\230>\000<\021=\363B\350I\356At=\354=a>Y?;K\304A\024DRF\002DlA\215B\262A&<?O*KI;\355" +
		"E1=A?\304P DBI\271D3M\257?\345;\262;]C\017@\355O\007G\025G\134B\270EjHNDG>\201Sh@4>\0058J?p;\362" +
		"A\017>\200VUR\303Jh8\370C\2309.G\246M\015@c?&H\2415\265GqO(I\313Fn<\364M^W\032;\035='D#C8K\014H" +
		"\342E\345HsH%O\006M\0154\012A\320;\346a\204I\266;\343.\0228eO\2106\331H\022F':\231P\320XP=KFz:" +
		"\211DK[ZG\300=\016R\254O5=\361I\265FPb\212<\231A\242:\260R\037.\361@i:y4\240HjD\350C.F\255R5I" +
		"\222V\220E\322?\342E\206:\373D\203F\273b\373Ayf<C\324>\303<\030@\230Ib;9?HO\230Y\224XV;h>\357N" +
		"\230;CQY?\2745$F\345SAJbL\037O\250E\011B\352PwB\260CoQ\305H\3652I>\327S|J'R\2326jN\017a\357A{I" +
		"\341=\215K\355f%>\233;\3128\302@\2503\3122\356.\3502!9\274G~[[E\326@je*L\234<\210C\313F\207CQKnP" +
		"'L+Z\321M\230H\363F\3223\257M\303OzA\254^\3415\360(22\2766\2378\342P.1\302D\255^\351M\263?iPdKL@" +
		"B/\314/,V3ap8<E\2409FL\207M\333M\032<'Q\311K]_]N\257*\010O\312FB@\326[#HALYB\252]\240R\271?R2" +
		"\023K\3254{^([\3448sI\313<\237;\347e\015PjG\356L-g\2452\371Hy?\320:\350b\344R\026H@5\033A\3668" +
		"\021X\225\134\242M\276Bic\347S\222*d=,=\251o&I\377<T7\014Ee:[l\341K\365D\3515\267k;T==EI\245>ik" +
		"\207@\013CN8\361VulZ5\332E\2111\210Wg3+S\361T\2346Ne^W\2216\270G\310,\335M0Q0U\304M\273F\0215&O" +
		"\317j\32391C\243>x=iMinn]\257I\266G\306E\275F\177DQ=a?\262s\331E+_NZ\231:\234<PJ\341-\256:\335Q" +
		"\352=\376)\333L\324W\232WcI\2765\277A\271E`v\332:\202B\3452\325Z\262Az<\313VvL\243b\2067lJ\267K=" +
		"U\365E%U_?\303#f4*Jcs\354AOGAB\330>*z\266C\367=yChF*a\022V':rK7FCG\020=\042e\250BBwC>\375C\300<" +
		"\305C\274@\336T\265kq9\3759\364JD/xp.V\216SY%bB\244W\035R\321K->FI\243e\331Ej=Nr\250Q\3007\377E" +
		"\377P\337E\004S\377I\231K\240:\345BWE\311yL<[T89pO3;lN\351Ft3'x\217N\263;\255@\024_ud?20G\031C" +
		"\230H6=\315[R[QIu/\345[:^CMkA\236Q)v%1UD\0023\220M\013A\033H\231m\3774wOLF\375`8T\311<\263L\274|" +
		"\3306`DjC\3772\026e\321e\2119_]\327nT-SL\3649\231YIF\372F$/\341W\2776\314o\301S\356EF7\0167\210:" +
		"\003\134\216d>8\207DF[\272P\307FOLETAn{>c9kH:3@N3Waf8;+N%V\226-\0062\354VjE\2041\350s\242[Z9\246" +
		"H\2471>[eo\243;x4\367e\357hd5\230C#XaH\310BkG\001Y\375>TA\307\203N=\227@0q\224U\2105\372K\0035" +
		"\2711\024=*M\267[\232Z\237+\311WM_\353N\202R.XMZVPC;\016IlDw~#@2<\317F\332>*@#;1F\244\202q}\342:" +
		"\222B~=\345?\325I\246<\374s\350_y/\226L\260x`28H\017879\236\202\364I\010=%=\272I\207<#5\270x\323" +
		"UG5\275I:.\230e\245i\337/T.\0219\307SP\134\0172\226\134-f#J\3054\245Z}1p^{J.M\341T\317fjM\307Dm0" +
		"\275D\0335\366\201\304G\217A\214J\303KTLaV\217R\021QNK\300\134jNkD\311v\200O\257=\2416?MZ[\315V" +
		"\027K\261`\372-\2067\261rfc\0360\365F\221,/szV\307>\215P{^\343;^@\022[\002+\3556\241_(x\0270\374" +
		"Gd9\025A\233>05\221~\337'\211EpS%,i]\001L\026.\243ljkQ5\001U\377\205\3751\226D\316=97\350>\230{" +
		"\374S49\320H\0333_I5\200\363<)N\207G\2532\034X\307p\036_\264H-'\017TRW\263>\2767M]?|[5\235J\031;" +
		"\253O\320sWI\0148\351F+5\304\201\201GiD\134Q\317|\337E\3730\200K\002I0[y]\307G\014+\3478\365bIh" +
		"\257FM/fa\201C\321]\2735\235r\301;}I\320F\035X\337Y\201PdL\237L\230V\2011\014R;\211\042:\011Cjb" +
		"\314^\370B\3160a)\020G\203J\212dLC$d8K\305o$hr>O0\3314\351FPzSf2>PL\353`j]\342MmH\247\032\241@|M" +
		"\355T/g\346%f6G*\3727\255!\2372\353;\313RVul^\031Qz)\022_\2060\250N#V[mOH\333>|\134AK\2424\336M" +
		"\3350\303u\253^\343G\263C>b\362_du/e{E\334F\214F3ut+gU\2127iF\373T\361`\366b\350^NY\312@A@B@C@D@" +
		"F@I@M@R@Z@f@w@\220@\263@\346@0A\234A6B\026DZE-H\321L\242Q&Y\037";
	/**
	 * Bytes per input frame for the rate chosen in the constructor.
	 */
	public int frameLength;
	/**
	 * Fade counter for encodeSamples, restarted at 9 by reset.
	 */
	public int gainShift = 9;

	/**
	 * Fills a width by rows table whose last row is all ones; each earlier entry counts the ways
	 * to place the remaining pulses further right. For width 3 and rows 2 the table is 2, 1, 0
	 * above 1, 1, 1: entry 0 sums next-row entries 1 and 2.
	 */
	private static void buildCombTable(int table[], int width, int rows)
	{
		int i, j, k, idx;
		for (j = 0, k = width * (rows - 1); j < width; j++, k++)
			table[k] = 1;
		// each entry sums the entries of the next row that lie to its right
		for (i = rows - 2; i >= 0; i--)
			for (j = 0, k = width * i; j < width; j++, k++)
				for (table[k] = 0, idx = k + width + 1; idx < k - k % width + 2 * width; table[k] += table[idx++])
					;
	}

	static
	{
		// 7738 bytes give 3869 values, exactly 10 + 768 + 768 + 1024 + 85 * 5 + 170 * 5 + 24, so k
		// ends on the last value.
		byte bytes[] = new byte[7738];
		int shorts[] = new int[7738 / 2];
		int i, j, k;
		// This deprecated getBytes form copies the low eight bits of each character, one byte per
		// character.
		tableText.getBytes(0, bytes.length, bytes, 0);
		for (i = 0; i < shorts.length; i++)
			shorts[i] = (short)(((bytes[2 * i] - 64 & 0xff) << 8) + (bytes[2 * i + 1] - 64 & 0xff));
		for (i = 0, j = 0, k = 0; i < 10; i++)
			lspMean[i] = shorts[k++] * 0.0078125F;
		for (i = 0; i < 768; i++)
			lspCodebook0[i] = shorts[k++] * 0.0078125F;
		for (i = 0; i < 768; i++)
			lspCodebook1[i] = shorts[k++] * 0.0078125F;
		for (i = 0; i < 1024; i++)
			lspCodebook2[i] = shorts[k++] * 0.0078125F;
		// Pass 0 fills the 85-row low-lag codebook and pass 1 the 170-row high-lag one, each
		// reading five stored taps per row.
		for (j = 0; j < 2; j++)
		{
			float codebook[], temp[] = new float[6];
			int v;
			codebook = j == 0 ? pitchCodebookLow : pitchCodebookHigh;
			for (v = 0, i = 0; i < codebook.length / 20; i++)
			{
				for (v = 0; v < 5; v++)
				{
					// 6.1035156e-05 is 1/16384; temp is 1-based, so temp[1..5] hold the five taps
					// of the current row.
					codebook[i * 20 + v] = shorts[k++] * 6.1035156e-05F;
					temp[v + 1] = codebook[i * 20 + v];
					codebook[i * 20 + v + 5] = -temp[v + 1] * temp[v + 1];
				}

				// Entries 10..19 are the negated products of each pair of taps;
				// computePredictedExcitation reads only entries 0..4.
				v = 10;
				codebook[i * 20 + v++] = -temp[1] * temp[2];
				codebook[i * 20 + v++] = -temp[1] * temp[3];
				codebook[i * 20 + v++] = -temp[2] * temp[3];
				codebook[i * 20 + v++] = -temp[1] * temp[4];
				codebook[i * 20 + v++] = -temp[2] * temp[4];
				codebook[i * 20 + v++] = -temp[3] * temp[4];
				codebook[i * 20 + v++] = -temp[1] * temp[5];
				codebook[i * 20 + v++] = -temp[2] * temp[5];
				codebook[i * 20 + v++] = -temp[3] * temp[5];
				codebook[i * 20 + v++] = -temp[4] * temp[5];
			}

		}

		for (i = 0; i < 24; i++)
			gainTable[i] = shorts[k++];
		// Entry i holds cos(2π·i/512).
		for (i = 0; i < 512; i++)
			cosTable[i] = (float) Math.cos(6.2831853071795862D * (i / 512D));
		// Indices 128 and 384 are the quarter and three-quarter points, set to exactly zero
		// instead of the rounded cosine.
		cosTable[128] = 0.0F;
		cosTable[384] = 0.0F;
		// Each table is width times rows long: 15 * 4 = 60, 30 * 6 = 180, 60 * 8 = 480 and 52 * 5
		// = 260 entries.
		buildCombTable(combTableLow, 15, 4);
		buildCombTable(combTableMid, 30, 6);
		buildCombTable(combTableHigh, 60, 8);
		buildCombTable(combTableAux, 52, 5);
	}

	/**
	 * Turns the ten values in lspVector, each a position on cosTable's index scale, into ten
	 * filter coefficients written back over lspVector. Even-indexed values build polynomial p and
	 * odd-indexed values build q, each a product of quadratic factors; only the lower half of each
	 * symmetric product is kept before the two are combined.
	 */
	private final void lspToPoly()
	{
		int i;
		float p[] = evenPoly;
		float q[] = oddPoly;
		float r[] = lspVector;
		for (i = 0; i < 10; i++)
		{
			// Linear interpolation between neighbouring table entries, scaled by -2: for r = 10.25
			// the result is -2 * (0.75 * cosTable[10] + 0.25 * cosTable[11]).
			int cosIdx = (int) r[i];
			float frac0 = cosTable[cosIdx];
			float frac1 = cosTable[cosIdx + 1];
			r[i] = -2F * ((cosIdx + 1 - r[i]) * frac0 + (r[i] - cosIdx) * frac1);
		}

		// p starts as (1 + r0·z + z²)(1 + r2·z + z²), whose coefficients are 1, r0 + r2 and 2 +
		// r0·r2; q uses r1 and r3 the same way.
		p[0] = 1.0F;
		p[1] = r[0] + r[2];
		p[2] = 2.0F + r[0] * r[2];
		q[0] = 1.0F;
		q[1] = r[1] + r[3];
		q[2] = 2.0F + r[1] * r[3];
		// Each pass multiplies in one more quadratic factor. Since the product is symmetric, the
		// new middle coefficient is 2·p[i−1] + r·p[i], and lower coefficients are updated from the
		// top down so each reads values from before this pass.
		for (i = 2; i < 5; i++)
		{
			p[i + 1] = 2.0F * p[i - 1] + r[2 * i] * p[i];
			q[i + 1] = 2.0F * q[i - 1] + r[2 * i + 1] * q[i];
			for (int j = i; j >= 2; j--)
			{
				p[j] += p[j - 2] + r[2 * i] * p[j - 1];
				q[j] += q[j - 2] + r[2 * i + 1] * q[j - 1];
			}

			p[1] += r[2 * i];
			q[1] += r[2 * i + 1];
		}

		// p is combined as p[i] + p[i+1] and q as q[i] − q[i+1]; their half-sum and
		// half-difference, negated, give coefficient i and its mirror 9 − i.
		for (i = 0; i < 5; i++)
		{
			r[i] = -0.5F * (p[i] + p[i + 1] - q[i] + q[i + 1]);
			r[9 - i] = -0.5F * (p[i] + p[i + 1] + q[i] - q[i + 1]);
		}
	}

	/**
	 * For subframe i the weights are (i + 1)/4 on current and (3 − i)/4 on previous, so subframe 0
	 * uses 0.25 and 0.75 and subframe 3 uses current alone. Each blend goes through lspToPoly and
	 * lands in row i of dst.
	 */
	private final void interpolateLsp(float dst[], float current[], float previous[])
	{
		int i, j;
		float p[] = lspVector;
		for (i = 0, j = 0; i < 4; i++, j += 10)
		{
			float fw = (float) (3 - i) * 0.25F;
			float bw = 1.0F - fw;
			for (int idx = 0; idx < 10; idx++)
				p[idx] = bw * current[idx] + fw * previous[idx];

			lspToPoly();
			System.arraycopy(p, 0, dst, j, 10);
		}

		// previous is overwritten only after all four rows are built; decodeLsp must already have
		// read it, which is why decodeFrame calls decodeLsp first.
		System.arraycopy(current, 0, previous, 0, 10);
	}

	/**
	 * Rebuilds ten lsp values from a 24-bit index, adds a share of the previous frame's offset
	 * from lspMean, then spreads the values to a minimum spacing. A bad frame ignores the index,
	 * leans harder on the previous values and uses a wider spacing.
	 */
	private final void decodeLsp(float dst[], float prev[], int lspCoeff, int badFrame)
	{
		float minSpacing;
		float smooth;
		if (badFrame == 0)
		{
			minSpacing = 2.0F;
			smooth = 0.375F;
		} else
		{
			lspCoeff = 0;
			minSpacing = 4.0F;
			smooth = 0.71875F;
		}
		int j;
		// The lowest byte selects from codebook 2, the next from codebook 1 and the top byte from
		// codebook 0. For 0x010203, row 3 of codebook 2 fills dst[6..9], row 2 of codebook 1 fills
		// dst[3..5] and row 1 of codebook 0 fills dst[0..2].
		for (j = 2; j >= 0; j--)
		{
			int idx = lspCoeff & 0xff;
			lspCoeff >>= 8;
			float src[] = lspCodebooks[j];
			for (int k = 0; k < codebookRanges[j][1]; k++)
				dst[codebookRanges[j][0] + k] = src[idx * codebookRanges[j][1] + k];

		}

		for (j = 0; j < 10; j++)
		{
			// The result is the codebook residual plus smooth times the previous frame's offset
			// from the mean, plus the mean.
			dst[j] += (prev[j] - lspMean[j]) * smooth;
			dst[j] += lspMean[j];
		}

		// at most ten passes to enforce the minimum spacing
		for (int pass = 0; pass < 10; pass++)
		{
			// The ends are clamped to 3 and 252 at the start of each pass.
			if (dst[0] < 3.0F)
				dst[0] = 3.0F;
			if (dst[9] > 252.0F)
				dst[9] = 252.0F;
			for (j = 1; j < 10; j++)
			{
				// A pair closer than minSpacing is pushed apart by half the shortfall on each
				// side: with spacing 2, values 10 and 11 become 9.5 and 11.5.
				float delta1 = minSpacing + dst[j - 1] - dst[j];
				if (delta1 > 0.0F)
				{
					float delta2 = delta1 * 0.5F;
					dst[j - 1] -= delta2;
					dst[j] += delta2;
				}
			}

			int spaceAcc;
			// The check allows 1/32 of slack; once every gap passes the method returns, and after
			// ten failing passes the values are used as they stand.
			for (j = 1, spaceAcc = 0; j < 10; j++)
				if (dst[j] - dst[j - 1] < minSpacing - 0.03125D)
					spaceAcc = 1;

			if (spaceAcc == 0)
				return;
		}
	}

	/**
	 * Forms the long-term prediction for one subframe: a window of past excitation one lag back,
	 * filtered by the five taps in row gainIdx of the codebook the lag selects. Subframes 0 and 2
	 * get lagOffset 1, so the window uses the lag itself; for subframes 1 and 3 it uses lag − 1 +
	 * offset, so lag 40 with offset 0 reads 39 back.
	 */
	private final void computePredictedExcitation(float dst[], float src[], int srcIdx, int lag, int lagOffset, int gainIdx)
	{
		int i;
		float window[] = shiftBuffer;
		buildPitchWindow(window, src, srcIdx, (lag - 1) + lagOffset);
		// Lags below 58 use the 85-row codebook, matching the gain row limit parseFrame applied.
		i = lag < 58 ? 0 : 1;
		float p[] = pitchCodebooks[i];
		i = gainIdx * 20;
		float b1 = p[i];
		float b2 = p[i + 1];
		float b3 = p[i + 2];
		float b4 = p[i + 3];
		float b5 = p[i + 4];
		// Output j is centred on window[j + 5], with two taps on each side.
		for (int j = 0; j < 60; j++)
			dst[j] = b1 * window[j + 3] + b2 * window[j + 3 + 1] + b3 * window[j + 3 + 2] + b4 * window[j + 3 + 3] + b5 * window[j + 3 + 4];

	}

	/**
	 * Fills the window with 67 samples: five before the lag point, then the lag-long segment
	 * ending at the subframe start, repeated 61 / lag times, then enough further samples to reach
	 * 67. For lag 20 that is three copies at positions 5..64 plus two more; for lag 100 it is one
	 * straight run of 62.
	 */
	private final void buildPitchWindow(float dst[], float src[], int srcIdx, int lag)
	{
		// srcIdx + 145 is the subframe start in excitationHistory, so j is five samples before the
		// point one lag back. When j is negative the first three window entries keep their old
		// values.
		int j = srcIdx + 145 - lag - 2 - 3;
		if (j >= 0)
		{
			dst[0] = src[j];
			dst[1] = src[j + 1];
			dst[2] = src[j + 2];
		}
		dst[3] = src[j + 3];
		dst[4] = src[j + 4];
		int periods = 61 / lag;
		int off = 5;
		int start = srcIdx + 145 - lag;
		int end = start + lag;
		for (int i = 0; i < periods; i++)
			for (int a = start; a < end; a++, off++)
				dst[off] = src[a];

		int rest = 62 - off + 2 + 3;
		for (int a = start; a < start + rest; a++, off++)
			dst[off] = src[a];

	}

	/**
	 * Adds copies of the subframe shifted by each multiple of lag, repeating its pulses
	 * periodically: with lag 25, samples 25..59 gain the first 35 samples and samples 50..59 gain
	 * the first ten. The scratch copy keeps added values from compounding when tgt and src are the
	 * same array, as decodePulses passes them.
	 */
	private final void fillAdaptiveCodebook(float tgt[], float src[], int off, int lag)
	{
		System.arraycopy(src, off, scratch, 0, 60);
		System.arraycopy(src, off, tgt, off, 60);
		for (int pl = lag; pl < 60; pl += lag)
		{
			for (int c = pl; c < 60; c++)
				tgt[c + off] += scratch[c - pl];

		}

	}

	/**
	 * Reads numBits entries least significant first and advances the shared position; entries 1,
	 * 0, 1 give 1 + 0 + 4 = 5.
	 */
	private final int readBits(int bitBuffer[], int bitPos[], int numBits)
	{
		int i;
		int res = 0;
		int bp = bitPos[0];
		for (i = 0; i < numBits; i++)
			res += bitBuffer[bp++] << i;

		bitPos[0] = bp;
		return res;
	}

	/**
	 * Unpacks one frame into bitBuffer and then into the per-subframe fields that decodeFrame and
	 * decodePulses read. A rate code above 3, a lag code above 123 or a gain row past its codebook
	 * sets errorInfo nonzero and stops parsing, leaving later fields as the previous frame left
	 * them.
	 */
	private final void parseFrame(byte frameData[], int frameStart, int errorAcc[], int errorInfo[])
	{
		int i, k;
		bitPos[0] = 0;//start of bit buffer
		errorFlag = 0;
		errorInfo[0] = 0;
		short rateCode = (short) frameData[frameStart];
		// The low three bits of the first byte select the rate; they are read again as the first
		// three stream bits and skipped.
		rateCode &= 0x7;
		switch (rateCode)
		{
		case 3:
			rateIndex = 3;
			break;

		case 0:
			rateIndex = 0;
			break;

		case 1:
			rateIndex = 1;
			break;

		case 2:
			rateIndex = 2;
			break;

		default:
			errorFlag = 1;
			errorInfo[0] = 1;
			return;
		}
		int frameLengthInBits = frameBytesByRate[rateIndex] * 8;
		for (i = 0; i < frameLengthInBits; i++)
			bitBuffer[i] = frameData[frameStart + (i >> 3)] >> (i & 7) & 1;

		readBits(bitBuffer, bitPos, 3);
		lspIndex = readBits(bitBuffer, bitPos, 24);
		errorAcc[0] = 1;
		short lag0Code = (short) readBits(bitBuffer, bitPos, 7);
		if (lag0Code > 123)
		{
			errorInfo[0] = 2;
			errorFlag = 1;
			return;
		}
		// Codes 0..123 give lags 18..141. Lag offsets are coded only for subframes 1 and 3;
		// subframes 0 and 2 get the fixed offset 1.
		pitchLags[0] = lag0Code + 18;
		lagOffsets[1] = readBits(bitBuffer, bitPos, 2);
		short lag1Code = (short) readBits(bitBuffer, bitPos, 7);
		if (lag1Code > 123)
		{
			errorInfo[0] = 2;
			errorFlag = 1;
			return;
		}
		pitchLags[1] = lag1Code + 18;
		lagOffsets[3] = readBits(bitBuffer, bitPos, 2);
		lagOffsets[0] = 1;
		lagOffsets[2] = 1;
		// Each subframe has a 12-bit field: when its lag is under 58 the top bit is the
		// pulse-repeat flag and the row limit drops to 85. The rest splits as row = val / 24 and
		// pulse gain = val % 24, so val 1000 gives row 41 and gain 16.
		for (k = 0; k < 4; k++)
		{
			int val = readBits(bitBuffer, bitPos, 12);
			int limit = 170;
			pulseFlags[k] = 0;
			if (pitchLags[k >> 1] < 58)
			{
				limit = 85;
				pulseFlags[k] = val >> 11;
				val &= 0x7ff;
			}
			gainIndex[k] = val / 24;
			if (gainIndex[k] >= limit)
			{
				errorInfo[0] = 2;
				errorFlag = 1;
				return;
			}
			pulseGainIndex[k] = val % 24;
		}

		// At rate 3 a second pulse set follows, read with the rate 4 tables and given 2-bit gain
		// deltas.
		readGrid(0, bitBuffer, bitPos, rateIndex);
		if (rateIndex == 3)
		{
			for (k = 0; k < 4; k++)
			{
				pulseGainIndex[k + 4] = readBits(bitBuffer, bitPos, 2);
				pulseFlags[k + 4] = 0;
			}

			readGrid(1, bitBuffer, bitPos, rateIndex + 1);
		}
		if (rateIndex == 3)
		{
			// Each delta applies to the first set's gain index clamped to 2..22, so the second
			// gain lies from reference − 2 to reference + 1: index 10 with delta 3 gives 11. The
			// raw deltas read just above must be in place before this loop.
			for (k = 0; k < 4; k++)
			{
				int delta = pulseGainIndex[k + 4];
				int reference = pulseGainIndex[k] < 2 ? 2 : pulseGainIndex[k] != 23 ? pulseGainIndex[k] : pulseGainIndex[k] - 1;
				pulseGainIndex[k + 4] = delta + reference - 2;
			}

		}
	}

	/**
	 * codebookType is 2 for rate 0, so that rate reads a 1-bit start offset per subframe; rates 3
	 * and 4 start every subframe at 0.
	 */
	private final void readGrid(int set, int bits[], int bitPos[], int rate)
	{
		int startBits = 0;
		switch (codebookType[rate])
		{
		case 4:
			startBits = 2;
			break;
		case 2:
			startBits = 1;
			break;
		default:
			startBits = 0;
			break;
		}
		int i;
		int base = set << 2;
		if (startBits > 0)
		{
			for (i = 0; i < 4; i++)
				pulseStart[i + base] = readBits(bits, bitPos, startBits);

		} else
		{
			for (i = 0; i < 4; i++)
				pulseStart[i + base] = 0;

		}
		// The combined position is split in mixed radix by gridSizes {a, b, c}. For rate 3 ({3, 9,
		// 3}) and value 50: 50 % 9 = 5 gives digit 3 = 2 and digit 2 = 1, and 50 / 9 = 5 gives
		// digit 1 = 2 and digit 0 = 1.
		int gridPosition = readBits(bits, bitPos, gridBits[rate]);
		pulsePosCode[3 + base] = gridPosition % gridSizes[rate][1] % gridSizes[rate][2];
		pulsePosCode[2 + base] = gridPosition % gridSizes[rate][1] / gridSizes[rate][2];
		pulsePosCode[1 + base] = gridPosition / gridSizes[rate][1] % gridSizes[rate][0];
		pulsePosCode[0 + base] = gridPosition / gridSizes[rate][1] / gridSizes[rate][0];
		for (i = 0; i < 4; i++)
		{
			// Each digit becomes the high part of the position code, with bitShifts bits read
			// below it; the sign field that follows has one bit per pulse.
			pulsePosCode[i + base] = (pulsePosCode[i + base] << bitShifts[rate][i]) + readBits(bits, bitPos, bitShifts[rate][i]);
			pulseSigns[i + base] = readBits(bits, bitPos, pulseCounts[rate][i]);
		}

	}

	/**
	 * Filters one subframe in place with a pole part on past outputs (weights 0.75^k) and a zero
	 * part on past inputs (weights 0.65^k), then subtracts a tilt term scaled by pitchCorr.
	 * Returns sqrt(input energy / output energy) for gain control, or 1 when the output energy is
	 * zero. The si and oi indices point at the newest stored sample and advance as each sample is
	 * stored.
	 */
	private final float applyPostFilter(float g[], int gi, float lpc[], int li, float inMem[], int si, float outMem[], int oi)
	{
		float bCoef[] = new float[10];
		float aCoef[] = new float[10];
		float ta = 1.0F;
		float tb = 1.0F;
		for (int i = 0; i < 10; i++)
		{
			// ta and tb grow as powers: coefficient 0 gets 0.75 and 0.65, coefficient 1 gets
			// 0.5625 and 0.4225.
			aCoef[i] = (ta *= 0.75F) * lpc[i + li];
			bCoef[i] = (tb *= 0.65F) * lpc[i + li];
		}

		float t = 0.0F;
		float inEngy = g[gi] * g[gi];
		for (int i = gi + 1; i < gi + 60; i++)
		{
			t += g[i] * g[i - 1];
			inEngy += g[i] * g[i];
		}

		float z;
		// A silent subframe gives zero correlation instead of a division by zero.
		if (inEngy != 0.0F)
			z = t / inEngy;
		else
			z = 0.0F;
		pitchCorr = 0.75F * pitchCorr + 0.25F * z;
		float outEngy = 0.0F;
		for (int i = gi; i < gi + 60; i++)
		{
			t = g[i] + aCoef[0] * outMem[oi] - bCoef[0] * inMem[si] + aCoef[1] * outMem[oi - 1] - bCoef[1] * inMem[si - 1] + aCoef[2] * outMem[oi - 2] - bCoef[2] * inMem[si - 2] + aCoef[3] * outMem[oi - 3] - bCoef[3] * inMem[si - 3] + aCoef[4] * outMem[oi - 4] - bCoef[4] * inMem[si - 4] + aCoef[5] * outMem[oi - 5] - bCoef[5] * inMem[si - 5] + aCoef[6] * outMem[oi - 6] - bCoef[6] * inMem[si - 6] + aCoef[7] * outMem[oi - 7] - bCoef[7] * inMem[si - 7] + aCoef[8] * outMem[oi - 8] - bCoef[8] * inMem[si - 8] + aCoef[9] * outMem[oi - 9] - bCoef[9] * inMem[si - 9];
			inMem[++si] = g[i];
			outMem[++oi] = t;
			// outMem[oi − 1] is the previous filter output, so the tilt term uses the sample
			// before the one just stored.
			g[i] = t - 0.25F * outMem[oi - 1] * pitchCorr;
			outEngy += g[i] * g[i];
		}

		if (outEngy != 0.0F)
			return (float) Math.sqrt(inEngy / outEngy);
		return 1.0F;
	}

	/**
	 * All-pole recursion over 60 samples in place: each output adds the ten most recent outputs,
	 * newest first, weighted by the subframe's coefficients, and is stored to mem so the next
	 * sample sees it. mi must point at the newest history sample.
	 */
	private final void synthesizeFilter(float synth[], int si, float lpc[], int li, float mem[], int mi)
	{
		for (int i = si; i < si + 60; i++)
		{
			synth[i] = synth[i] + lpc[0 + li] * mem[mi] + lpc[1 + li] * mem[mi - 1] + lpc[2 + li] * mem[mi - 2] + lpc[3 + li] * mem[mi - 3] + lpc[4 + li] * mem[mi - 4] + lpc[5 + li] * mem[mi - 5] + lpc[6 + li] * mem[mi - 6] + lpc[7 + li] * mem[mi - 7] + lpc[8 + li] * mem[mi - 8] + lpc[9 + li] * mem[mi - 9];
			mem[++mi] = synth[i];
		}

	}

	/**
	 * Replaces one subframe of synthesisBuffer with a blend of the current excitation and the
	 * excitation pitchLag samples away, using the scale and gain setPitchGain stored; a negative
	 * lag looks back and a positive one looks ahead within the frame.
	 */
	private final void computePitchMix(float dst[], float src[], int off, int subf)
	{
		float pitchScale1 = pitchScale[subf];
		float pitchGain1 = pitchGain[subf];
		int pitchLag1 = pitchLag[subf];
		int gi = off + 145 + subf * 60;
		int ofs = subf * 60;
		for (int i = 0; i < 60; i++)
			dst[ofs + i] = pitchScale1 * src[gi + i] + pitchGain1 * src[gi + i + pitchLag1];

	}

	/**
	 * Uses the lag only when xy² exceeds a quarter of eng·yy. The gain is 0.1875, scaled by xy/yy
	 * when xy < yy, and the scale sqrt(eng / (eng + 2g·xy + g²·yy)) keeps the energy. With eng
	 * 100, xy 60, yy 100: g = 0.1125, denominator about 114.8, scale about 0.933, final gain about
	 * 0.105.
	 */
	private final void setPitchGain(int lag, float eng, float xy, float yy, int subf)
	{
		pitchLag[subf] = lag;
		if (xy * xy > 0.25F * eng * yy)
		{
			if (xy >= yy)
				pitchGain[subf] = 0.1875F;
			else
				pitchGain[subf] = 0.1875F * xy / yy;
			float den = eng + 2.0F * pitchGain[subf] * xy + pitchGain[subf] * pitchGain[subf] * yy;
			// 1.17549435E-38 is the smallest normal float; a smaller denominator gives scale 0.
			if (den < 1.17549435E-38F)
				pitchScale[subf] = 0.0F;
			else
				pitchScale[subf] = (float) Math.sqrt(eng / den);
		} else
		{
			pitchGain[subf] = 0.0F;
			pitchScale[subf] = 1.0F;
		}
		pitchGain[subf] *= pitchScale[subf];
	}

	/**
	 * Searches lags lag − 3..lag + 3 ahead of the subframe for the largest positive correlation,
	 * returning 0 when none is positive. maxForward is the number of samples left in the frame
	 * after this subframe (180 for subframe 0, 0 for subframe 3); when the range would pass it
	 * only lags up to maxForward are tried, so subframe 3 always gets 0.
	 */
	private final int findLagForward(float g[], int off, int lag, int subf)
	{
		int trialLag = 0;
		float maxCorr = 0.0F;
		int maxForward = 240 - subf * 60 - 60;
		int excitIdx = off + 145 + subf * 60;
		if (lag > 142)
			lag = 142;
		if (maxForward <= lag + 3)
		{
			for (int pl = lag - 3; pl <= maxForward; pl++)
			{
				int lagIdx = excitIdx + pl;
				float energy = 0.0F;
				for (int i = 0; i < 60; i++)
					energy += g[excitIdx + i] * g[lagIdx + i];

				if (energy > maxCorr)
				{
					maxCorr = energy;
					trialLag = pl;
				}
			}

			return trialLag;
		}
		float energy1 = 0.0F;
		float energy2 = 0.0F;
		float energy3 = 0.0F;
		float energy4 = 0.0F;
		float energy5 = 0.0F;
		float energy6 = 0.0F;
		float energy7 = 0.0F;
		int lagIdx = excitIdx + (lag - 3);
		for (int i = 0; i < 60; i++)
		{
			float temp = g[excitIdx + i];
			energy1 += temp * g[lagIdx + i];
			energy2 += temp * g[lagIdx + i + 1];
			energy3 += temp * g[lagIdx + i + 2];
			energy4 += temp * g[lagIdx + i + 3];
			energy5 += temp * g[lagIdx + i + 4];
			energy6 += temp * g[lagIdx + i + 5];
			energy7 += temp * g[lagIdx + i + 6];
		}

		// Strict comparisons keep the first of equal maxima, so ties favour the shorter lag.
		if (energy1 > maxCorr)
		{
			maxCorr = energy1;
			trialLag = lag - 3;
		}
		if (energy2 > maxCorr)
		{
			maxCorr = energy2;
			trialLag = lag - 2;
		}
		if (energy3 > maxCorr)
		{
			maxCorr = energy3;
			trialLag = lag - 1;
		}
		if (energy4 > maxCorr)
		{
			maxCorr = energy4;
			trialLag = lag;
		}
		if (energy5 > maxCorr)
		{
			maxCorr = energy5;
			trialLag = lag + 1;
		}
		if (energy6 > maxCorr)
		{
			maxCorr = energy6;
			trialLag = lag + 2;
		}
		if (energy7 > maxCorr)
		{
			maxCorr = energy7;
			trialLag = lag + 3;
		}
		return trialLag;
	}

	/**
	 * Mirror of findLagForward looking back; the result is the negated best lag. With the cap at
	 * 142 the furthest read is 145 samples before the subframe start, which the 145-sample history
	 * covers.
	 */
	private final int findLagBackward(float g[], int off, int lag, int subf)
	{
		int trialLag = 0;
		float maxCorr = 0.0F;
		float energy1 = 0.0F;
		float energy2 = 0.0F;
		float energy3 = 0.0F;
		float energy4 = 0.0F;
		float energy5 = 0.0F;
		float energy6 = 0.0F;
		float energy7 = 0.0F;
		int excitIdx = off + 145 + subf * 60;
		if (lag > 142)
			lag = 142;
		int lagIdx = excitIdx - (lag - 3);
		for (int i = 0; i < 60; i++)
		{
			float temp = g[excitIdx + i];
			energy7 += temp * g[lagIdx + i];
			energy6 += temp * g[lagIdx + i - 1];
			energy5 += temp * g[lagIdx + i - 2];
			energy4 += temp * g[lagIdx + i - 3];
			energy3 += temp * g[lagIdx + i - 4];
			energy2 += temp * g[lagIdx + i - 5];
			energy1 += temp * g[lagIdx + i - 6];
		}

		if (energy7 > maxCorr)
		{
			maxCorr = energy7;
			trialLag = 0 - (lag - 3);
		}
		if (energy6 > maxCorr)
		{
			maxCorr = energy6;
			trialLag = 0 - (lag - 2);
		}
		if (energy5 > maxCorr)
		{
			maxCorr = energy5;
			trialLag = 0 - (lag - 1);
		}
		if (energy4 > maxCorr)
		{
			maxCorr = energy4;
			trialLag = 0 - lag;
		}
		if (energy3 > maxCorr)
		{
			maxCorr = energy3;
			trialLag = 0 - (lag + 1);
		}
		if (energy2 > maxCorr)
		{
			maxCorr = energy2;
			trialLag = 0 - (lag + 2);
		}
		if (energy1 > maxCorr)
		{
			maxCorr = energy1;
			trialLag = 0 - (lag + 3);
		}
		return trialLag;
	}

	/**
	 * Picks the backward or forward lag for the pitch mix. It defaults to no contribution and
	 * returns early when neither search found a positive correlation; between two candidates it
	 * compares xb²/bEng with xf²/fEng by cross-multiplying instead of dividing.
	 */
	private final void selectPitchLag(float g[], int off, int lag, int subf)
	{
		float energy = 0.0F;
		float xbEng = 0.0F;
		float bEng = 0.0F;
		float xfEng = 0.0F;
		float fEng = 0.0F;
		pitchLag[subf] = 0;
		pitchGain[subf] = 0.0F;
		pitchScale[subf] = 1.0F;
		int bIndex = findLagBackward(g, off, lag, subf);
		int fIndex = findLagForward(g, off, lag, subf);
		if (bIndex == 0 && fIndex == 0)
			return;
		int excitIdx = off + 145 + subf * 60;
		int idx = excitIdx;
		// Sums are taken two samples per step over the 60-sample subframe.
		for (int i = 0; i < 60; i += 2)
			energy += g[idx + i] * g[idx + i] + g[idx + i + 1] * g[idx + i + 1];

		idx = off + 145 + subf * 60;
		if (bIndex != 0)
		{
			for (int i = 0; i < 60; i += 2)
			{
				float b1 = g[idx + bIndex + i];
				float b2 = g[idx + bIndex + i + 1];
				xbEng += g[idx + i] * b1 + g[idx + i + 1] * b2;
				bEng += b1 * b1 + b2 * b2;
			}

		}
		idx = off + 145 + subf * 60;
		if (fIndex != 0)
		{
			for (int i = 0; i < 60; i += 2)
			{
				float f1 = g[idx + fIndex + i];
				float f2 = g[idx + fIndex + i + 1];
				xfEng += g[idx + i] * f1 + g[idx + i + 1] * f2;
				fEng += f1 * f1 + f2 * f2;
			}

		}
		if (bIndex != 0 && fIndex == 0)
			setPitchGain(bIndex, energy, xbEng, bEng, subf);
		if (bIndex == 0 && fIndex != 0)
			setPitchGain(fIndex, energy, xfEng, fEng, subf);
		if (bIndex != 0 && fIndex != 0)
		{
			if (xbEng * xbEng * fEng > xfEng * xfEng * bEng)
				setPitchGain(bIndex, energy, xbEng, bEng, subf);
			else
				setPitchGain(fIndex, energy, xfEng, fEng, subf);
		}
	}

	/**
	 * Adds one set of signed pulses to a subframe. Set 0 first clears the subframe and the
	 * position marks; set 1, the second set at rate 3, keeps both and skips marked positions. A
	 * position code at or above the threshold adds no pulses from this set.
	 */
	private final void decodePulses(float dst[], int di, int lag, int subframe, int set, int rate, int offsets[])
	{
		float pulseMag = 0.0F;
		short numMajorPulses, numMinorPulses = 0;
		int ind = set << 2;
		int off;
		int pulseIndex;
		int stride;
		int comb[];
		// For set 1, rate is already the rate 4 row, so rate − 1 names the first set's counts; 60
		// − 8 = 52 free positions matches combTableAux's width.
		numMajorPulses = pulseCounts[rate][subframe];
		if (set != 1)
		{
			for (int p = di; p < di + 60; p++)
				dst[p] = 0.0F;

			for (int p = 0; p < 60; p++)
				offsets[p] = 0;

		} else
		{
			numMinorPulses = pulseCounts[rate - 1][subframe];
		}
		if (pulsePosCode[subframe + ind] >= codebookThresholds[rate][subframe])
			return;
		// off starts at the row whose remaining rows equal the pulse count: combTableMid has 6
		// rows, so 6 pulses start at row 0 and 5 pulses at row 1.
		switch (codebookType[rate])
		{
		case 4:
			stride = 15;
			comb = combTableLow;
			off = stride * (4 - numMajorPulses);
			break;
		case 2:
			stride = 30;
			comb = combTableMid;
			off = stride * (6 - numMajorPulses);
			break;
		default:
			if (set == 0)
			{
				stride = 60;
				comb = combTableHigh;
				off = stride * (8 - numMajorPulses);
			} else
			{
				stride = 60 - numMinorPulses;
				comb = combTableAux;
				off = stride * (5 - numMajorPulses);
			}
			break;
		}
		int placed = 0;
		long code = pulsePosCode[subframe + ind];
		pulseIndex = pulseStart[subframe + ind];
		// Unranks the code: at each candidate, if the code is below the table entry a pulse goes
		// there and the walk moves to the next row; otherwise the entry's count is subtracted and
		// the candidate skipped. On the last row every entry is 1, so code 2 skips two candidates
		// and places the final pulse on the third.
		for (int p = 0; p < stride; p++)
		{
			if (set == 1)
				while (pulseIndex < 60 && (offsets[pulseIndex] == 1))
					pulseIndex += codebookType[rate];

			if (code < comb[off + p])
			{
				placed++;
				off += stride;
				// The first pulse placed reads the highest sign bit and the last reads bit 0; a
				// set bit makes the pulse negative.
				if ((pulseSigns[subframe + ind] & 1 << (numMajorPulses - placed)) != 0)
					pulseMag = -gainTable[pulseGainIndex[subframe + ind]];
				else
					pulseMag = gainTable[pulseGainIndex[subframe + ind]];
				dst[di + pulseIndex] += pulseMag;
				if (set == 0)
					offsets[pulseIndex] = 1;
				if (placed == numMajorPulses)
					break;
			} else
			{
				code -= comb[off + p];
			}
			// Candidates step by codebookType[rate]: every second sample at rate 0, every sample
			// at rates 3 and 4.
			pulseIndex += codebookType[rate];
		}

		// parseFrame sets this flag only for lags under 58, and then the pulses repeat every lag
		// samples.
		if (pulseFlags[subframe + ind] == 1)
			fillAdaptiveCodebook(dst, dst, di, lag);
	}

	/**
	 * Converts floats to 8-bit codes: clamp to ±32767, apply the fade, add a bias of 132 to the
	 * magnitude and shift right by 3, then set bit 7 for non-negative values and choose a segment
	 * by the size of the result. A sample of 1000 gives (132 + 1000) >> 3 = 141, segment 64 and
	 * step 31 − 17 = 14, so 128 | 64 | 14 = 206.
	 */
	private final void encodeSamples(float samples[], int length, byte buf[], int bufIdx)
	{
		int i;
		int sample;
		int mask;
		// fades the output in over the first frames after a reset
		int fade = 10 - gainShift;
		i = bufIdx;
		for (int idx = 0; idx < length; idx++)
		{
			float f = samples[idx];
			if (f < -32767.0F)
				f = -32767.0F;
			else if (f > 32767.0F)
				f = 32767F;
			sample = (int) f;
			// fade is 10 − gainShift, so the first frame after reset is scaled by 1/10, the next
			// by 2/10, up to 9/10; gainShift drops once per call and scaling stops when it reaches
			// zero.
			if (gainShift > 0)
				sample = sample * fade / 10;
			int value = sample;
			if (sample >= 0)
				sample = 132 + sample >> 3;
			else
				sample = 132 - sample >> 3;
			mask = 0;
			if (value >= 0)
				mask = 128;
			if (sample < 32)
				mask |= 0x70 | 31 - sample;
			else if (sample < 64)
				mask |= 96 | 31 - (sample >> 1);
			else if (sample < 128)
				mask |= 80 | 31 - (sample >> 2);
			else if (sample < 256)
				mask |= 64 | 31 - (sample >> 3);
			else if (sample < 512)
				mask |= 48 | 31 - (sample >> 4);
			else if (sample < 1024)
				mask |= 32 | 31 - (sample >> 5);
			else if (sample < 2048)
				mask |= 16 | 31 - (sample >> 6);
			else if (sample < 4096)
				mask |= 31 - (sample >> 7);
			buf[i++] = (byte) mask;
		}

		if (gainShift > 0)
			gainShift--;
	}

	/**
	 * Decodes one frame from frameData at frameStart into 240 bytes at sampleStart. The steps run
	 * in a fixed order: choose the slot and restore filter memories, parse, rebuild lsp values and
	 * per-subframe coefficients, build the excitation, optionally replace it with the pitch mix,
	 * synthesize and post-filter each subframe, save memories, encode. Returns false when
	 * parseFrame reports an error.
	 */
	public final boolean decodeFrame(byte frameData[], int frameStart, byte samples[], int sampleStart)
	{
		int frameIndex = frameSlot;
		// Frames rotate through four 240-sample slots after the 145-sample history: slot 2 writes
		// at 2 * 240 + 145 = 625, and its first subframe's history reaches back into slot 1.
		int outputOffset = frameIndex * 240 + 145;
		if (frameIndex == 0)
		{
			frameCount = 0;
			// Before slot 0 is reused, the last 145 samples (slot 3's tail, 960..1104) move to the
			// front so lag lookups still find history.
			System.arraycopy(excitationHistory, 960, excitationHistory, 0, 145);
		}
		frameCount++;
		frameSlot = frameCount % 4;
		for (int i = 0; i < 10; i++)
		{
			// Saved history is newest first and goes into slots 9 down to 0, so slot 9, where the
			// filters' starting index points, holds the newest sample.
			synthesisMemory[10 - i - 1] = pastSynthesis[i];
			postFilterInput[10 - i - 1] = pastPostFilterInput[i];
			postFilterOutput[10 - i - 1] = pastPostFilterOutput[i];
		}

		parseFrame(frameData, frameStart, frameParams, frameError);
		if (frameError[0] != 0)
			return false;
		if (errorFlag != 0)
			badFrameCount++;
		else
			badFrameCount = 0;
		if (badFrameCount > 3)
			badFrameCount = 3;
		decodeLsp(lsp, lspPrev, lspIndex, errorFlag);
		interpolateLsp(interpLsp, lsp, lspPrev);
		// gainMemory takes the table value at the mean of subframe 2 and 3 gain indices, or decays
		// by 0.75 per bad frame.
		if (badFrameCount == 0)
		{
			int gainQIndex = pulseGainIndex[2] + pulseGainIndex[3];
			gainQIndex >>= 1;
			gainMemory = gainTable[gainQIndex];
		} else
		{
			gainMemory *= 0.75F;
		}
		if (badFrameCount == 0)
		{
			for (int i = 0; i < 4; i++)
			{
				// Pulses go in first, set 0 then set 1 at rate 3, and the long-term prediction is
				// added on top; computePredictedExcitation reads only samples before this
				// subframe, so each subframe builds on the ones just finished.
				decodePulses(excitationHistory, outputOffset + i * 60, pitchLags[i >> 1], i, 0, rateIndex, pulseMarks);
				if (rateIndex == 3)
					decodePulses(excitationHistory, outputOffset + i * 60, 60, i, 1, rateIndex + 1, pulseMarks);
				computePredictedExcitation(predictedVector, excitationHistory, outputOffset + i * 60 - 145, pitchLags[i >> 1], lagOffsets[i], gainIndex[i]);
				for (int j = 0; j < 60; j++)
					excitationHistory[outputOffset + i * 60 + j] += predictedVector[j];

			}

			// The plain excitation is copied first; with the post-filter on, computePitchMix
			// overwrites each subframe with the blend. All four lags are chosen before any mixing,
			// and the mix reads excitationHistory, not synthesisBuffer.
			System.arraycopy(excitationHistory, outputOffset, synthesisBuffer, 0, 240);
			if (postFilterOn)
			{
				for (int i = 0; i < 4; i++)
					selectPitchLag(excitationHistory, outputOffset - 145, pitchLags[i >> 1], i);

			}
			if (postFilterOn)
			{
				for (int i = 0; i < 4; i++)
					computePitchMix(synthesisBuffer, excitationHistory, outputOffset - 145, i);

			}
		}
		int j;

		int i;

//--Do synthesis
		for (i = 0, j = 0; i < 4; i++, j += 60)
		{
			// Row i of interpLsp filters subframe i; the memory index 10 + 60i − 1 points at the
			// sample just before the subframe.
			synthesizeFilter(synthesisBuffer, j, interpLsp, i * 10, synthesisMemory, 10 + i * 60 - 1);
			if (postFilterOn)
			{
				float g = applyPostFilter(synthesisBuffer, j, interpLsp, i * 10, postFilterInput, 10 + i * 60 - 1, postFilterOutput, 10 + i * 60 - 1);
				float agv = agcGain;
				int limit = 60 + j;
				for (int k = j; k < limit; k++)
				{
					// agv moves a sixteenth of the way toward the filter's gain each sample and is
					// applied with a 1.0625 boost: from agv 1 with g 1.2, the first sample is
					// scaled by 1.0125 · 1.0625 ≈ 1.076.
					agv = 0.0625F * g + 0.9375F * agv;
					synthesisBuffer[k] *= agv * 1.0625F;
				}

				agcGain = agv;
			}
		}

//--Update the filter memories
		for (i = 0; i < 10; i++)
		{
			// Index 249 is the newest sample and is saved first, so the next frame restores it
			// into slot 9.
			pastSynthesis[i] = synthesisMemory[250 - i - 1];
			pastPostFilterInput[i] = postFilterInput[250 - i - 1];
			pastPostFilterOutput[i] = postFilterOutput[250 - i - 1];
		}

		encodeSamples(synthesisBuffer, 240, samples, sampleStart);
		return true;
	}

	/**
	 * Returns the decoder to its start state: lsp memory to lspMean, filter and excitation
	 * memories to zero, gain smoothing to 1, slot 0 and a fresh fade. startStream and the decoder
	 * thread's rewinds call it before decoding resumes.
	 */
	public final void reset()
	{
		for (int i = 0; i < 10; i++)
		{
			lspPrev[i] = lspMean[i];
			pastSynthesis[i] = 0.0F;
			pastPostFilterInput[i] = 0.0F;
			pastPostFilterOutput[i] = 0.0F;
		}

		for (int i = 0; i < excitationHistory.length; i++)
			excitationHistory[i] = 0.0F;

		badFrameCount = 0;
		gainMemory = 0.0F;
		pitchCorr = 0.0F;
		agcGain = 1.0F;
		frameSlot = 0;
		frameCount = 0;
		for (int i = 0; i < 10; i++)
			lspPrev[i] = lspMean[i];

		gainShift = 9;
	}

	/**
	 * Sets the frame size of each rate code (24, 31, 19 and 45 bytes), turns the post-filter on
	 * and resets; the constructor calls it before reading frameBytesByRate.
	 */
	public final void initialize()
	{
		rateIndex = 0;
		postFilterOn = true;
		frameBytesByRate[0] = 24;
		frameBytesByRate[1] = 31;
		frameBytesByRate[2] = 19;
		frameBytesByRate[3] = 45;
		reset();
	}

	/**
	 * Blocks while the ring lacks room for count bytes and state is 0; notifyWaiters from read,
	 * restart or release wakes it. A write that would pass the end splits into two recursive
	 * calls: at writeIndex 79900 a 240-byte write puts 100 bytes at the end and 140 at 0. Returns
	 * false if waiting or copying throws.
	 */
	private final synchronized boolean writeBuffer(byte src[], int pos, int count)
	{
		try
		{
			while ((80000 - available < count) && (state == 0))
				wait();
		} catch (Exception e)
		{
			return false;
		}
		try
		{
			if (writeIndex <= 80000 - count)
			{
				System.arraycopy(src, pos, ringBuffer, writeIndex, count);
				available += count;
				writeIndex += count;
				if (writeIndex >= 80000)
					writeIndex -= 80000;
			} else
			{
				int len = 80000 - writeIndex;
				if (!writeBuffer(src, pos, len))
					return false;
				if (!writeBuffer(src, pos + len, count - len))
					return false;
			}
			return true;
		} catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Called by the audio player to pull decoded bytes. Returns -1 when not playing, when paused,
	 * or when consumed reaches endPosition on a finite run; in that last case it posts the EOF
	 * event and sets state 1 so the decoder rewinds. While buffering it returns a single filler
	 * byte.
	 */
	public final synchronized int read(byte dst[], int pos, int len)
	{
		try
		{
			// Counts calls up to bufferWaitLimit; the player thread ends its timeout wait once the
			// count reaches the limit.
			if (bufferWaitCount < bufferWaitLimit)
				bufferWaitCount++;
			if (!playing)
			{
				notifyWaiters();
				return -1;
			}
			if (consumed >= endPosition && loopCount > 0)
			{
				if (observer != null)
					observer.update(null, _EOF_EVENT);
				state = 1;
				notifyWaiters();
				playing = false;
				return -1;
			}
			if (status[0] == -15)
			{
				playing = false;
				return -1;
			}
			// Buffering continues until 8000 bytes are queued, unless all remaining output is
			// already queued; loopCount 0 means the output never ends.
			if (silenceFlag && available < 8000 && (available + consumed < endPosition || loopCount == 0))
			{
				dst[pos] = 127;//filler byte while buffering
				return 1;
			}
			silenceFlag = false;
			// The first read after buffering ends moves the status from -14 back to -13 and tells
			// the observer.
			if (status[0] == -14)
			{
				status[0] = -13;
				if (observer != null)
					observer.update(null, status);
			}
			// Running short while playing starts buffering again: status -14, a filler byte, and
			// silenceFlag so the 8000-byte threshold applies.
			if (status[0] == -13 && available < len && (available + consumed < endPosition || loopCount == 0))
			{
				silenceFlag = true;
				status[0] = -14;
				if (observer != null)
					observer.update(null, status);
				dst[pos] = 127;//filler byte while buffering
				return 1;
			}
			// The block copy needs both enough queued data and no wrap before 80000; otherwise
			// bytes come one at a time from read(), which wraps the index and supplies 127 if data
			// runs out.
			if (!(available < len) & !(readIndex > 80000 - len))
			{
				System.arraycopy(ringBuffer, readIndex, dst, pos, len);
				available -= len;
				readIndex += len;
				consumed += len;
				if (readIndex >= 80000)
					readIndex -= 80000;
			} else
			{
				for (int i = 0; i < len; i++)
					dst[pos++] = (byte) read();

			}
			// Wakes a decoder blocked in writeBuffer now that room was freed.
			notifyWaiters();
			return len;
		} catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * Single-byte read called by the bulk read under its lock; the index wraps before use, so
	 * readIndex may rest at 80000 between calls, and values come back as 0..255.
	 */
	public final int read()
	{
		if (available < 1)
			return 127;//filler byte when the buffer is empty
		available--;
		consumed++;
		if (readIndex >= 80000)
			readIndex -= 80000;
		return ringBuffer[readIndex++] & 0xff;
	}

	private final synchronized void notifyWaiters()
	{
		try
		{
			notifyAll();
		} catch (Exception e)
		{
		}
	}

	/**
	 * One body for the three worker threads, chosen by which thread field matches the caller. Each
	 * branch loops until its run flag is cleared and sleeps in 100 ms steps while idle; the reader
	 * and decoder branches, on an exception, stop playback, set every state idle, post the error
	 * event and set status -11.
	 */
	public final void run()
	{
		Thread thisThread = Thread.currentThread();
		// Reader: when looping, copies the whole input into inputBuffer frame by frame so the
		// decoder can replay it, posts the end event once, then idles.
		if (readerThread == thisThread)
		{
			reading = true;
			do
				try
				{
					if (!reading)
						break;
					do
					{
						if (readerState != 0 || !reading)
							break;
						if (readPos == totalBytes)
						{
							if (!endNotified)
							{
								if (observer != null)
									observer.update(null, _END_EVENT);
								endNotified = true;
							}
							readerState = 3;
						} else
						{
							source.readFully(inputBuffer, readPos, frameBytes);
							readPos += frameBytes;
						}
					} while (true);
					do
					{
						if (readerState != 3 || !reading)
							break;
						Thread.sleep(100L);
					} while (true);
				} catch (Exception e)
				{
					playState = 3;
					state = 3;
					readerState = 3;
					playing = false;
					AudioPlayer.player.stop(this);
					if (observer != null)
						observer.update(null, _ERROR_EVENT);
					status[0] = -11;
				}
			while (true);
			reading = false;
		} else if (decoderThread == thisThread)
		{
			// Decoder: produces 240 bytes per frame into the ring until the input ends, then
			// handles end and rewind requests.
			byte pcmSamples[] = new byte[240];
			decoding = true;
			do
				try
				{
					if (!decoding)
						break;
					// Single pass: each frame is read straight from the stream into inputBuffer at
					// 0, decoded and queued; state 2 marks the end.
					do
					{
						if (state != 0 || !decoding || looping)
							break;
						if (decodePos == totalBytes)
						{
							state = 2;
						} else
						{
							source.readFully(inputBuffer, 0, frameBytes);
							if (!decoder.decodeFrame(inputBuffer, 0, pcmSamples, 0))
								throw new Exception();
							if (!writeBuffer(pcmSamples, 0, pcmFrameBytes))
								throw new Exception();
							readPos += frameBytes;
							decodePos += frameBytes;
						}
					} while (true);
					// Looping: frames come from inputBuffer at decodePos, waiting 250 ms at a time
					// while the reader has not got that far. At the end, remainingLoops 1 stops,
					// more than 1 rewinds and counts down, and 0 or less rewinds forever, with the
					// decoder reset on each rewind.
					do
					{
						if (state != 0 || !decoding || !looping)
							break;
						if (decodePos == totalBytes && remainingLoops == 1)
							state = 2;
						else if (decodePos == totalBytes && (remainingLoops > 1 || remainingLoops <= 0))
						{
							decodePos = 0;
							decoder.reset();
							if (remainingLoops > 0)
								remainingLoops--;
						} else
						if (decodePos >= readPos)
						{
							do
							{
								if (decodePos < readPos || state != 0 || !decoding)
									break;
								Thread.sleep(250L);
							} while (true);
						} else
						{
							if (!decoder.decodeFrame(inputBuffer, decodePos, pcmSamples, 0))
								throw new Exception();
							if (!writeBuffer(pcmSamples, 0, pcmFrameBytes))
								throw new Exception();
							decodePos += frameBytes;
						}
					} while (true);
					if (state == 2 && decoding)
					{
						if (!endNotified)
						{
							if (observer != null)
								observer.update(null, _END_EVENT);
							endNotified = true;
						}
						state = 3;
					}
					// state 1 comes from restart or from read at the end of a finite run: rewind
					// input and ring, post -17 once, then set up the next run; repeatFlag makes it
					// a single pass of pcmLength bytes.
					if (state == 1 && decoding)
					{
						decodePos = 0;
						decoder.reset();
						readIndex = 0;
						writeIndex = 0;
						available = 0;
						consumed = 0;
						if (status[0] != -17)
						{
							status[0] = -17;
							if (observer != null)
								observer.update(null, status);
						}
						if (repeatFlag)
						{
							endPosition = pcmLength;
							remainingLoops = 1;
							loopCount = 1;
						} else
						{
							remainingLoops = loopCount;
						}
						state = 3;
					}
					do
					{
						if (state != 3 || !decoding)
							break;
						Thread.sleep(100L);
					} while (true);
				} catch (Exception e)
				{
					playState = 3;
					state = 3;
					readerState = 3;
					playing = false;
					AudioPlayer.player.stop(this);
					if (observer != null)
						observer.update(null, _ERROR_EVENT);
					status[0] = -11;
				}
			while (true);
			decoding = false;
		} else if (playerThread == thisThread)
		{
			// Player: idles until play sets playState 0, then starts AudioPlayer on this stream
			// and watches buffering for up to stopTimeout ms, posting the timeout event only when
			// the whole count runs out. Exceptions here are ignored and the loop continues.
			playerRunning = true;
			do
				try
				{
					if (!playerRunning)
						break;
					do
					{
						if (playState != 3 || !playerRunning)
							break;
						Thread.sleep(100L);
					} while (true);
					if (playState == 0 && playerRunning)
					{
						bufferWaitCount = 0;
						AudioPlayer.player.start(this);
						playing = true;
						playState = 4;
					}
					if (playState == 4 && playerRunning)
					{
						// waits counts 100 ms steps, 20 for the default 2000 ms; the loop also
						// ends when buffering stops or read has been called bufferWaitLimit times.
						int waits = stopTimeout / 100;
						for (; (status[0] == -14 || status[0] == -13) && --waits > 0 && bufferWaitCount < bufferWaitLimit && playerRunning; Thread.sleep(100L))
							;
						if (waits == 0 && observer != null)
							observer.update(null, _TIMEOUT_EVENT);
						playState = 3;
					}
				} catch (Exception e)
				{
				}
			while (true);

			playerRunning = false;
		}
	}

	/**
	 * A non-looping stream plays once; a negative loop count becomes 0, meaning endless.
	 * endPosition is pcmLength times the count, e.g. 9840 * 3 = 29520, or -1 when endless. Looping
	 * keeps the whole input in memory for the reader to fill. Returns -3, the value startStream
	 * takes as go-ahead.
	 */
	private final int configure(boolean looping, int loop, boolean repeat)
	{
		if (!looping)
			loop = 1;
		else if (loop < 0)
			loop = 0;
		if (loop > 0)
			endPosition = pcmLength * loop;
		else
			endPosition = -1;
		this.looping = looping;
		loopCount = loop;
		remainingLoops = loop;
		repeatFlag = repeat;
		if (looping)
			inputBuffer = new byte[totalBytes];
		else
			inputBuffer = new byte[frameBytes];
		return -3;
	}

	/**
	 * Accepts a new stream only at status -11 or -17 with decoder and reader idle, else -4; a null
	 * stream or one shorter than a frame gives -6. Lengths round down to whole frames: 1000 bytes
	 * at 24 per frame is 41 frames, so totalBytes 984 and pcmLength 9840. Setting state 0 lets the
	 * decoder start filling the ring before play.
	 */
	private final int startStream(boolean looping, DataInputStream datastream, int length, int loop, boolean repeat)
	{
		int result = -3;
		if (status[0] == -11 || status[0] == -17)
		{
			if (state == 3 && readerState == 3)
			{
				if (datastream == null || !(length >= frameBytes))
					result = -6;
				else
				{
					source = datastream;
					totalBytes = length / frameBytes * frameBytes;
					pcmLength = length / frameBytes * pcmFrameBytes;
					decodePos = 0;
					readPos = 0;
				}
				if (result != -3)
					return result;
				if ((result = configure(looping, loop, repeat)) != -3)
					return result;
				decoder.reset();
				readIndex = 0;
				writeIndex = 0;
				available = 0;
				consumed = 0;
				endNotified = false;
				state = 0;
				if (looping)
					readerState = 0;
				status[0] = -12;
				if (observer != null)
					observer.update(null, status);
				return -3;
			} else
			{
				return -4;
			}
		} else
		{
			return -4;
		}
	}

	/**
	 * Returns consumed wrapped to one pass of output and divided by 8, or 0 at status -11: 12000
	 * bytes consumed with pcmLength 9840 gives 2160 >> 3 = 270.
	 */
	public final int getPosition()
	{
		if (status[0] == -11)
			return 0;
		return consumed % pcmLength >> 3;
	}

	public final int getStatus()
	{
		return status[0];
	}

	/**
	 * Only a playing or buffering stream can pause (-4 otherwise); pausing again, or before play,
	 * returns -3 without change. Stopping playback and setting -15 makes read return -1.
	 */
	public final synchronized int pause()
	{
		int stat = status[0];
		if (stat == -15 || stat == -12 || stat == -17)
			return -3;
		if (stat != -13 && stat != -14)
			return -4;
		if (playing)
		{
			playing = false;
			AudioPlayer.player.stop(this);
		}
		status[0] = -15;
		if (observer != null)
			observer.update(null, status);
		return -3;
	}

	/**
	 * Stops playback and sets state 1; the decoder thread then rewinds input and ring and posts
	 * -17. notifyWaiters wakes a decoder blocked in writeBuffer so it sees the new state.
	 */
	public final synchronized int restart()
	{
		int status1 = status[0];
		if (status1 == -11)
			return -4;
		if (status1 == -17)
			return -3;
		if (playing)
		{
			playing = false;
			AudioPlayer.player.stop(this);
		}
		state = 1;
		notifyWaiters();
		return -3;
	}

	/**
	 * Clears the run flags so all three thread loops exit, sets state 3, wakes a blocked writer,
	 * nulls the thread fields and returns status to -11.
	 */
	public final synchronized void release()
	{
		if (playing)
		{
			playing = false;
			AudioPlayer.player.stop(this);
		}
		playerRunning = reading = decoding = false;
		state = 3;
		notifyWaiters();
		playerThread = readerThread = decoderThread = null;
		status[0] = -11;
		System.gc();
	}

	/**
	 * Begins playing.
	 */
	public final synchronized int play()
	{
		// Returns -3 if already playing or buffering, -4 after release or after a rewind when not
		// looping, and -7 if the sun.audio.AudioPlayer class cannot be loaded. Starts in the
		// buffering state when fewer than 8000 bytes are queued. When playback is not running it
		// requests a start and polls in 100 ms steps up to startTimeout, returning -7 if the
		// player thread never takes the request.
		int found = status[0];
		if (found == -13 || found == -14)
			return -3;
		if (found == -11 || found == -17 && !looping)
			return -4;
		try
		{
			Class.forName("sun.audio.AudioPlayer");
		} catch (Exception e)
		{
			return -7;
		}
		silenceFlag = false;
		if (available < 8000)
		{
			silenceFlag = true;
			status[0] = -14;
		} else
		{
			status[0] = -13;
		}
		state = 0;
		if (!playing)
		{
			playState = 0;
			int waits = startTimeout / 100;
			try
			{
				for (; --waits > 0 && playState == 0; Thread.sleep(100L))
					;
			} catch (Exception e)
			{
			}
			if (waits == 0)
				return -7;
		}
		if (observer != null)
			observer.update(null, status);
		return -3;
	}

	/**
	 * Opens a stream for one non-looping pass; len is the input length in bytes.
	 */
	public final synchronized int open(DataInputStream s, int len)
	{
		return startStream(false, s, len, 0, false);
	}

	/**
	 * Builds the object as its own decoder, sizes frames from the rate index (0..3 select 24, 31,
	 * 19 or 45 bytes) and starts the three worker threads with every state at 3 so they idle.
	 * status is set to -11 last, so open must follow before play; exceptions from starting threads
	 * are ignored.
	 */
	public hm25g723task(Observer observer, int rate)
	{
        this.decoder = this;
		decoder.initialize();
		decoder.frameLength = decoder.frameBytesByRate[rate];
		decoder.pcmFrameBytes = 240;
		frameBytes = decoder.frameLength;
		
		this.observer = observer;
		playState = 3;
		readerState = 3;
		state = 3;
		try
		{
			readerThread = new Thread(this, "audio1");
			readerThread.start();
			decoderThread = new Thread(this, "audio2");
			decoderThread.start();
			playerThread = new Thread(this, "audio3");
			playerThread.start();
		} catch (Exception e)
		{
		}
		status[0] = -11;
	}
}
