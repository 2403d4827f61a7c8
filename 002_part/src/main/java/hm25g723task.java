import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Observer;

import sun.audio.AudioPlayer;

public final class hm25g723task extends InputStream implements Runnable
{
	public Thread decoderThread, readerThread, playerThread;
	public int state, readerState, playState;
	public boolean playing, decoding, reading, playerRunning;
	public static final int
		_ERROR_EVENT[] = { -23 },
		_END_EVENT[] = { -22 },
		_EOF_EVENT[] = { -24 },
		_TIMEOUT_EVENT[] = { -7 };
	public Observer observer;
	public int startTimeout = 2000, stopTimeout = 2000, totalBytes, bufferWaitLimit = 2, bufferWaitCount, status[] = new int[1], readPos, pcmLength, endPosition, loopCount, remainingLoops, decodePos;
	public boolean looping, repeatFlag, endNotified;
	public byte ringBuffer[] = new byte[80000], inputBuffer[];
	public int pcmFrameBytes, frameBytes, readIndex, writeIndex, available, consumed;
	public DataInputStream source;
	public hm25g723task decoder;
	public boolean silenceFlag;

	public final float synthesisBuffer[] = new float[240];
	public final float interpLsp[] = new float[40];
	public final float predictedVector[] = new float[60];
	public final float lsp[] = new float[10];
	public int[] pitchLag = new int[4];
	public float[] pitchGain = new float[4];
	public float[] pitchScale = new float[4];
	public final int frameError[] = new int[1];
	public final int frameParams[] = new int[1];
	public final float excitHistory[] = new float[250];
	public final float pitchGainHistory[] = new float[250];
	public final float pitchEnvHistory[] = new float[250];
	public final int pulseMarks[] = new int[60];
	public final int bitPos[] = new int[1];
	public final int bitBuffer[] = new int[360];
	public final float scratch[] = new float[60];
	public float shiftBuffer[] = new float[67];
	public final float evenPoly[] = new float[6];
	public final float oddPoly[] = new float[6];
	public final float lspVector[] = new float[10];
	public final static int codebookRanges[][] = {};
	public long codebookThresholds[][] = {};
	public short bitShifts[][] = { };
	public short codebookType[] = { };
	public short pulseCounts[][] = { };
	public int gridSizes[][] = { };
	public short gridBits[] = { };
	public int errorFlag, lspIndex;
	public int pitchLags[] = new int[2];
	public int gridSelect[] = new int[4];
	public int gainIndex[] = new int[4];
	public int gridIndex[] = new int[8];
	public int pulseSignBits[] = new int[8];
	public int pulseFlags[] = new int[8];
	public int pulseSigns[] = new int[8];
	public long pulsePosCode[] = new long[8];
	public int rateIndex;
	public boolean postFilterOn;
	public int badFrameCount;
	public float gainMemory;
	public float pitchCorr;
	public float agcGain;
	public float lspPrev[] = new float[10];
	public float synthesisHistory[] = new float[1105];
	//--Predictor memory buffers
	public float pastLsp[] = new float[10];	
	public float pastGain[] = new float[10];	
	public float pastEnv[] = new float[10];	
	public int subframeIndex;
	public int frameCount;
	public int frameBytesByRate[] = new int[4];
	//--Reference tables
	public static final float lspMean[] = new float[10];
	public static final float lspCodebook0[] = new float[768];
	public static final float lspCodebook1[] = new float[768];
	public static final float lspCodebook2[] = new float[1024];
	public static final float[][] lspCodebooks =
	{
		lspCodebook0, lspCodebook1, lspCodebook2
	};
	public static final float pitchCodebookLow[] = new float[1700];
	public static final float pitchCodebookHigh[] = new float[3400];
	public static final float[][] pitchCodebooks =
	{
		pitchCodebookLow, pitchCodebookHigh
	};
	public static final float gainTable[] = new float[24];
	public static final float cosTable[] = new float[512];
	public static final int combTableLow[] = new int[60];
	public static final int combTableMid[] = new int[180];
	public static final int combTableHigh[] = new int[480];
	public static final int combTableAux[] = new int[260];
	public static String tableText = "";
	public int frameLength;
	public int gainShift = 9;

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
		byte bytes[] = new byte[7738];
		int shorts[] = new int[7738 / 2];
		int i, j, k;
		tableText.getBytes(0, bytes.length, bytes, 0);
		for (i = 0; i < shorts.length; i++)
			shorts[i] = (short)(((bytes[2 * i] - 64 & 0xff) << 8) + (bytes[2 * i + 1] - 64 & 0xff));
		for (i = 0, j = i, k = i; i < 10; i++)
			lspMean[i] = shorts[k++] * 0.0078125F;
		for (i = 0; i < 768; i++)
			lspCodebook0[i] = shorts[k++] * 0.0078125F;
		for (i = 0; i < 768; i++)
			lspCodebook1[i] = shorts[k++] * 0.0078125F;
		for (i = 0; i < 1024; i++)
			lspCodebook2[i] = shorts[k++] * 0.0078125F;
		for (j = 0; j < 2; j++)
		{
			float codebook[], temp[] = new float[6];
			int v;
			codebook = j == 0 ? pitchCodebookLow : pitchCodebookHigh;
			for (v = 0, i = v; i < codebook.length / 20; i++)
			{
				for (v = 0; v < 5; v++)
				{
					codebook[i * 20 + v] = shorts[k++] * 6.1035156e-05F;
					temp[v + 1] = codebook[i * 20 + v];
					codebook[i * 20 + v + 5] = -temp[v + 1] * temp[v + 1];
				}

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
		for (i = 0; i < 512; i++)
			cosTable[i] = (float) Math.cos(6.2831853071795862D * (i / 512D));
		cosTable[128] = 0.0F;
		cosTable[384] = 0.0F;
		buildCombTable(combTableLow, 15, 4);
		buildCombTable(combTableMid, 30, 6);
		buildCombTable(combTableHigh, 60, 8);
		buildCombTable(combTableAux, 52, 5);
	}

	private final void lspToPoly()
	{
		int i;
		float p[] = evenPoly;
		float q[] = oddPoly;
		float r[] = lspVector;
		for (i = 0; i < 10; i++)
		{
			int cosIdx = (int) r[i];
			float frac0 = cosTable[cosIdx];
			float frac1 = cosTable[cosIdx + 1];
			r[i] = -2F * ((cosIdx + 1 - r[i]) * frac0 + (r[i] - cosIdx) * frac1);
		}

		p[0] = 1.0F;
		p[1] = r[0] + r[2];
		p[2] = 2.0F + r[0] * r[2];
		q[0] = 1.0F;
		q[1] = r[1] + r[3];
		q[2] = 2.0F + r[1] * r[3];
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

		for (i = 0; i < 5; i++)
		{
			r[i] = -0.5F * (p[i] + p[i + 1] - q[i] + q[i + 1]);
			r[9 - i] = -0.5F * (p[i] + p[i + 1] + q[i] - q[i + 1]);
		}
	}

	private final void interpolateLsp(float dst[], float prev[], float cur[])
	{
		int i, j;
		float p[] = lspVector;
		for (i = 0, j = i; i < 4; i++, j += 10)
		{
			float fw = (float) (3 - i) * 0.25F;
			float bw = 1.0F - fw;
			for (int idx = 0; idx < 10; idx++)
				p[idx] = bw * prev[idx] + fw * cur[idx];

			lspToPoly();
			System.arraycopy(p, 0, dst, j, 10);
		}

		System.arraycopy(prev, 0, cur, 0, 10);
	}

	private final void decodeLsp(float dst[], float prev[], int lspCoeff, int parity)
	{
		float minSpacing;
		float smooth;
		if (parity == 0)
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
			dst[j] += (prev[j] - lspMean[j]) * smooth;
			dst[j] += lspMean[j];
		}

		// at most ten passes to enforce the minimum spacing
		for (int pass = 0; pass < 10; pass++)
		{
			if (dst[0] < 3.0F)
				dst[0] = 3.0F;
			if (dst[9] > 252.0F)
				dst[9] = 252.0F;
			for (j = 1; j < 10; j++)
			{
				float delta1 = minSpacing + dst[j - 1] - dst[j];
				if (delta1 > 0.0F)
				{
					float delta2 = delta1 * 0.5F;
					dst[j - 1] -= delta2;
					dst[j] += delta2;
				}
			}

			int spaceAcc;
			for (j = 1, spaceAcc = 0; j < 10; j++)
				if (dst[j] - dst[j - 1] < minSpacing - 0.03125D)
					spaceAcc = 1;

			if (spaceAcc == 0)
				return;
		}
	}

	private final void computePredictedExcitation(float dst[], float src[], int srcIdx, int id, int lastIndex, int lastRank)
	{
		int i;
		float wInpt[] = shiftBuffer;
		buildPitchWindow(wInpt, src, srcIdx, (id - 1) + lastIndex);
		i = id < 58 ? 0 : 1;
		float p[] = pitchCodebooks[i];
		i = 0 + lastRank * 20;
		float b1 = p[i];
		float b2 = p[i + 1];
		float b3 = p[i + 2];
		float b4 = p[i + 3];
		float b5 = p[i + 4];
		for (int j = 0; j < 60; j++)
			dst[j] = b1 * wInpt[j + 3] + b2 * wInpt[j + 3 + 1] + b3 * wInpt[j + 3 + 2] + b4 * wInpt[j + 3 + 3] + b5 * wInpt[j + 3 + 4];

	}

	private final void buildPitchWindow(float dst[], float src[], int pp0, int id)
	{
		int j = pp0 + 145 - id - 2 - 3;
		if (j >= 0)
		{
			dst[0] = src[j];
			dst[1] = src[j + 1];
			dst[2] = src[j + 2];
		}
		dst[3] = src[j + 3];
		dst[4] = src[j + 4];
		int round = 61 / id;
		int off = 5;
		int start = pp0 + 145 - id;
		int end = start + id;
		for (int i = 0; i < round; i++)
			for (int a = start; a < end; a++, off++)
				dst[off] = src[a];

		int rest = 62 - off + 2 + 3;
		for (int a = start; a < start + rest; a++, off++)
			dst[off] = src[a];

	}

	private final void fillAdaptiveCodebook(float tgt[], float src[], int off, int lastIndex)
	{
		int pitchLag = lastIndex;
		System.arraycopy(src, off, scratch, 0, 60);
		System.arraycopy(src, off, tgt, off, 60);
		for (int pl = pitchLag; pl < 60; pl += pitchLag)
		{
			for (int c = pl; c < 60; c++)
				tgt[c + off] += scratch[c - pl];

		}

	}

	private final int readBits(int bitBuffer[], int bitPos[], int numBits)
	{
		int i;
		int bitData;
		int res = 0;
		int bp = bitPos[0];
		for (i = 0, res = 0; i < numBits; i++)
			res += bitBuffer[bp++] << i;

		bitData = res;
		bitPos[0] = bp;
		return bitData;
	}

	private final void parseFrame(byte frameData[], int frameStart, int errorAcc[], int errorInfo[])
	{
		int i, k;
		int tempArr[] = bitBuffer;
		int bp = 0;
		bitPos[0] = 0;//start of bit buffer
		errorFlag = 0;
		errorInfo[0] = 0;
		short rateReuseFactor = (short) frameData[frameStart];
		rateReuseFactor &= 0x7;
		switch (rateReuseFactor)
		{
		case 3: // '\003'
			rateIndex = 3;
			break;

		case 0: // '\0'
			rateIndex = 0;
			break;

		case 1: // '\001'
			rateIndex = 1;
			break;

		case 2: // '\002'
			rateIndex = 2;
			break;

		default:
			errorFlag = 1;
			errorInfo[0] = 1;
			return;
		}
		int nn = rateIndex;
		int frameLengthInBits = frameBytesByRate[nn] * 8;
		for (nn = i = 0; i < frameLengthInBits; i++)
			tempArr[nn++] = frameData[frameStart + (i >> 3)] >> (i & 7) & 1;

		short short1 = (short) readBits(tempArr, bitPos, 3);
		lspIndex = readBits(tempArr, bitPos, 24);
		errorAcc[0] = 1;
		short short2 = (short) readBits(tempArr, bitPos, 7);
		if (short2 > 123)
		{
			errorInfo[0] = 2;
			errorFlag = 1;
			return;
		}
		pitchLags[0] = short2 + 18;
		short short3 = (short) readBits(tempArr, bitPos, 2);
		gridSelect[1] = short3;
		short short4 = (short) readBits(tempArr, bitPos, 7);
		if (short4 > 123)
		{
			errorInfo[0] = 2;
			errorFlag = 1;
			return;
		}
		pitchLags[1] = short4 + 18;
		short short5 = (short) readBits(tempArr, bitPos, 2);
		gridSelect[3] = short5;
		gridSelect[0] = 1;
		gridSelect[2] = 1;
		for (k = 0; k < 4; k++)
		{
			int val = readBits(tempArr, bitPos, 12);
			int limit = 170;
			pulseFlags[k] = 0;
			if (pitchLags[k >> 1] < 58)
			{
				limit = 85;
				pulseFlags[k] = (short) (val >> 11);
				val = (int) (val & 0x7ffL);
			}
			gainIndex[k] = (short) (val / 24);
			if (gainIndex[k] >= limit)
			{
				errorInfo[0] = 2;
				errorFlag = 1;
				return;
			}
			gridIndex[k] = (short) (val % 24);
		}

		readGrid(0, tempArr, bitPos, rateIndex);
		if (rateIndex == 3)
		{
			for (k = 0; k < 4; k++)
			{
				gridIndex[k + 4] = (short) readBits(tempArr, bitPos, 2);
				pulseFlags[k + 4] = 0;
			}

			readGrid(1, tempArr, bitPos, rateIndex + 1);
		}
		if (rateIndex == 3)
		{
			for (k = 0; k < 4; k++)
			{
				int tp1 = gridIndex[k + 4];
				int tp2 = gridIndex[k] < 2 ? 2 : gridIndex[k] != 23 ? gridIndex[k] : gridIndex[k] - 1;
				gridIndex[k + 4] = tp1 + tp2 - 2;
			}

		}
	}

	private final void readGrid(int ug, int tempArr[], int bitPos[], int lr)
	{
		int numPulses = 0;
		switch (codebookType[lr])
		{
		case 4: // '\004'
			numPulses = 2;
			break;
		case 2: // '\002'
			numPulses = 1;
			break;
		default:
			numPulses = 0;
			break;
		}
		int i;
		int tp = ug << 2;
		if (numPulses > 0)
		{
			for (i = 0; i < 4; i++)
				pulseSignBits[i + tp] = readBits(tempArr, bitPos, numPulses);

		} else
		{
			for (i = 0; i < 4; i++)
				pulseSignBits[i + tp] = 0;

		}
		int gridPosition = readBits(tempArr, bitPos, gridBits[lr]);
		pulsePosCode[3 + tp] = gridPosition % gridSizes[lr][1] % gridSizes[lr][2];
		pulsePosCode[2 + tp] = gridPosition % gridSizes[lr][1] / gridSizes[lr][2];
		pulsePosCode[1 + tp] = gridPosition / gridSizes[lr][1] % gridSizes[lr][0];
		pulsePosCode[0 + tp] = gridPosition / gridSizes[lr][1] / gridSizes[lr][0];
		for (i = 0; i < 4; i++)
		{
			long bitData1 = readBits(tempArr, bitPos, bitShifts[lr][i]);
			long bitData = (pulsePosCode[i + tp] << bitShifts[lr][i]) + bitData1;
			bitData1 = readBits(tempArr, bitPos, pulseCounts[lr][i]);
			pulseSigns[i + tp] = (short) bitData1;
			pulsePosCode[i + tp] = bitData;
		}

	}

	private final float applyPostFilter(float g[], int gi, float excit[], int ei, float synth[], int si, float synthPostInput[], int ii)
	{
		float bCoef[] = new float[10];
		float aCoef[] = new float[10];
		float ta = 1.0F;
		float tb = 1.0F;
		for (int i = 0; i < 10; i++)
		{
			aCoef[i] = (ta *= 0.75F) * excit[i + ei];
			bCoef[i] = (tb *= 0.65F) * excit[i + ei];
		}

		float t = 0.0F;
		float excitEngy = g[gi] * g[gi];
		for (int i = gi + 1; i < gi + 60; i++)
		{
			t += g[i] * g[i - 1];
			excitEngy += g[i] * g[i];
		}

		float z;
		if (excitEngy != 0.0F)
			z = t / excitEngy;
		else
			z = 0.0F;
		pitchCorr = 0.75F * pitchCorr + 0.25F * z;
		float outEngy = 0.0F;
		for (int i = gi; i < gi + 60; i++)
		{
			t = g[i] + aCoef[0] * synthPostInput[ii] - bCoef[0] * synth[si] + aCoef[1] * synthPostInput[ii - 1] - bCoef[1] * synth[si - 1] + aCoef[2] * synthPostInput[ii - 2] - bCoef[2] * synth[si - 2] + aCoef[3] * synthPostInput[ii - 3] - bCoef[3] * synth[si - 3] + aCoef[4] * synthPostInput[ii - 4] - bCoef[4] * synth[si - 4] + aCoef[5] * synthPostInput[ii - 5] - bCoef[5] * synth[si - 5] + aCoef[6] * synthPostInput[ii - 6] - bCoef[6] * synth[si - 6] + aCoef[7] * synthPostInput[ii - 7] - bCoef[7] * synth[si - 7] + aCoef[8] * synthPostInput[ii - 8] - bCoef[8] * synth[si - 8] + aCoef[9] * synthPostInput[ii - 9] - bCoef[9] * synth[si - 9];
			synth[++si] = g[i];
			synthPostInput[++ii] = t;
			g[i] = t - 0.25F * synthPostInput[ii - 1] * pitchCorr;
			outEngy += g[i] * g[i];
		}

		if (outEngy != 0.0F)
			return (float) Math.sqrt(excitEngy / outEngy);
		return 1.0F;
	}

	private final void synthesizeFilter(float synth[], int si, float lspCoef[], int ii, float excit[], int ei)
	{
		for (int i = si; i < si + 60; i++)
		{
			synth[i] = synth[i] + lspCoef[0 + ii] * excit[ei] + lspCoef[1 + ii] * excit[ei - 1] + lspCoef[2 + ii] * excit[ei - 2] + lspCoef[3 + ii] * excit[ei - 3] + lspCoef[4 + ii] * excit[ei - 4] + lspCoef[5 + ii] * excit[ei - 5] + lspCoef[6 + ii] * excit[ei - 6] + lspCoef[7 + ii] * excit[ei - 7] + lspCoef[8 + ii] * excit[ei - 8] + lspCoef[9 + ii] * excit[ei - 9];
			excit[++ei] = synth[i];
		}

	}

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

	private final void setPitchGain(int maxXy, float eng, float xy, float yy, int ugs)
	{
		pitchLag[ugs] = maxXy;
		if (xy * xy > 0.25F * eng * yy)
		{
			if (xy >= yy)
				pitchGain[ugs] = 0.1875F;
			else
				pitchGain[ugs] = 0.1875F * xy / yy;
			float den = eng + 2.0F * pitchGain[ugs] * xy + pitchGain[ugs] * pitchGain[ugs] * yy;
			if (den < 1.17549435E-38F)
				pitchScale[ugs] = 0.0F;
			else
				pitchScale[ugs] = (float) Math.sqrt(eng / den);
		} else
		{
			pitchGain[ugs] = 0.0F;
			pitchScale[ugs] = 1.0F;
		}
		pitchGain[ugs] *= pitchScale[ugs];
	}

	private final int findLagForward(float g[], int off, int maxLag, int subf)
	{
		int trialLag = 0;
		float maxCorr = 0.0F;
		int endGain = 240 - subf * 60 - 60;
		int excitIdx = off + 145 + subf * 60;
		if (maxLag > 142)
			maxLag = 142;
		if (endGain <= maxLag + 3)
		{
			for (int pl = maxLag - 3; pl <= endGain; pl++)
			{
				int charge = excitIdx + pl;
				float energy = 0.0F;
				for (int i = 0; i < 60; i++)
					energy += g[excitIdx + i] * g[charge + i];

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
		int charge = excitIdx + (maxLag - 3);
		for (int i = 0; i < 60; i++)
		{
			float temp = g[excitIdx + i];
			energy1 += temp * g[charge + i];
			energy2 += temp * g[charge + i + 1];
			energy3 += temp * g[charge + i + 2];
			energy4 += temp * g[charge + i + 3];
			energy5 += temp * g[charge + i + 4];
			energy6 += temp * g[charge + i + 5];
			energy7 += temp * g[charge + i + 6];
		}

		if (energy1 > maxCorr)
		{
			maxCorr = energy1;
			trialLag = maxLag - 3;
		}
		if (energy2 > maxCorr)
		{
			maxCorr = energy2;
			trialLag = maxLag - 2;
		}
		if (energy3 > maxCorr)
		{
			maxCorr = energy3;
			trialLag = maxLag - 1;
		}
		if (energy4 > maxCorr)
		{
			maxCorr = energy4;
			trialLag = maxLag;
		}
		if (energy5 > maxCorr)
		{
			maxCorr = energy5;
			trialLag = maxLag + 1;
		}
		if (energy6 > maxCorr)
		{
			maxCorr = energy6;
			trialLag = maxLag + 2;
		}
		if (energy7 > maxCorr)
		{
			maxCorr = energy7;
			trialLag = maxLag + 3;
		}
		return trialLag;
	}

	private final int findLagBackward(float g[], int off, int maxLag, int subf)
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
		if (maxLag > 142)
			maxLag = 142;
		int charge = excitIdx - (maxLag - 3);
		for (int i = 0; i < 60; i++)
		{
			float temp = g[excitIdx + i];
			energy7 += temp * g[charge + i];
			energy6 += temp * g[charge + i - 1];
			energy5 += temp * g[charge + i - 2];
			energy4 += temp * g[charge + i - 3];
			energy3 += temp * g[charge + i - 4];
			energy2 += temp * g[charge + i - 5];
			energy1 += temp * g[charge + i - 6];
		}

		if (energy7 > maxCorr)
		{
			maxCorr = energy7;
			trialLag = 0 - (maxLag - 3);
		}
		if (energy6 > maxCorr)
		{
			maxCorr = energy6;
			trialLag = 0 - (maxLag - 2);
		}
		if (energy5 > maxCorr)
		{
			maxCorr = energy5;
			trialLag = 0 - (maxLag - 1);
		}
		if (energy4 > maxCorr)
		{
			maxCorr = energy4;
			trialLag = 0 - maxLag;
		}
		if (energy3 > maxCorr)
		{
			maxCorr = energy3;
			trialLag = 0 - (maxLag + 1);
		}
		if (energy2 > maxCorr)
		{
			maxCorr = energy2;
			trialLag = 0 - (maxLag + 2);
		}
		if (energy1 > maxCorr)
		{
			maxCorr = energy1;
			trialLag = 0 - (maxLag + 3);
		}
		return trialLag;
	}

	private final void selectPitchLag(float g[], int off, int maxLag, int subf)
	{
		float maxCorr = 0.0F;
		float xbEng = 0.0F;
		float bEng = 0.0F;
		float xfEng = 0.0F;
		float fEng = 0.0F;
		pitchLag[subf] = 0;
		pitchGain[subf] = 0.0F;
		pitchScale[subf] = 1.0F;
		int bIndex = findLagBackward(g, off, maxLag, subf);
		int fIndex = findLagForward(g, off, maxLag, subf);
		if (bIndex == 0 && fIndex == 0)
			return;
		int excitIdx = off + 145 + subf * 60;
		int charge2 = excitIdx;
		for (int i = 0; i < 60; i += 2)
			maxCorr += g[charge2 + i] * g[charge2 + i] + g[charge2 + i + 1] * g[charge2 + i + 1];

		charge2 = off + 145 + subf * 60;
		if (bIndex != 0)
		{
			for (int i = 0; i < 60; i += 2)
			{
				float b1 = g[charge2 + bIndex + i];
				float b2 = g[charge2 + bIndex + i + 1];
				xbEng += g[charge2 + i] * b1 + g[charge2 + i + 1] * b2;
				bEng += b1 * b1 + b2 * b2;
			}

		}
		charge2 = off + 145 + subf * 60;
		if (fIndex != 0)
		{
			for (int i = 0; i < 60; i += 2)
			{
				float f1 = g[charge2 + fIndex + i];
				float f2 = g[charge2 + fIndex + i + 1];
				xfEng += g[charge2 + i] * f1 + g[charge2 + i + 1] * f2;
				fEng += f1 * f1 + f2 * f2;
			}

		}
		if (bIndex != 0 && fIndex == 0)
			setPitchGain(bIndex, maxCorr, xbEng, bEng, subf);
		if (bIndex == 0 && fIndex != 0)
			setPitchGain(fIndex, maxCorr, xfEng, fEng, subf);
		if (bIndex != 0 && fIndex != 0)
		{
			if (xbEng * xbEng * fEng > xfEng * xfEng * bEng)
				setPitchGain(bIndex, maxCorr, xbEng, bEng, subf);
			else
				setPitchGain(fIndex, maxCorr, xfEng, fEng, subf);
		}
	}

	private final void decodePulses(float dst[], int di, int findex, int which, int subf, int rateIndex, int offsets[])
	{
		float pulseMag = 0.0F;
		short numMajorPulses, numMinorPulses = 0;
		int ind = subf << 2;
		int off;
		int pulseIndex;
		int stride;
		int fg[];
		numMajorPulses = pulseCounts[rateIndex][which];
		if (subf != 1)
		{
			for (int p = di; p < di + 60; p++)
				dst[p] = 0.0F;

			for (int p = 0; p < 60; p++)
				offsets[p] = 0;

		} else
		{
			numMinorPulses = pulseCounts[rateIndex - 1][which];
		}
		if (pulsePosCode[which + ind] >= codebookThresholds[rateIndex][which])
			return;
		switch (codebookType[rateIndex])
		{
		case 4: // '\004'
			stride = 15;
			fg = combTableLow;
			off = stride * (4 - numMajorPulses);
			break;
		case 2: // '\002'
			stride = 30;
			fg = combTableMid;
			off = stride * (6 - numMajorPulses);
			break;
		default:
			if (subf == 0)
			{
				stride = 60;
				fg = combTableHigh;
				off = stride * (8 - numMajorPulses);
			} else
			{
				stride = 60 - numMinorPulses;
				fg = combTableAux;
				off = stride * (5 - numMajorPulses);
			}
			break;
		}
		int minorPulseCount = 0;
		long froma = pulsePosCode[which + ind];
		pulseIndex = pulseSignBits[which + ind];
		for (int p = 0; p < stride; p++)
		{
			if (subf == 1)
				while (pulseIndex < 60 && (offsets[pulseIndex] == 1))
					pulseIndex += codebookType[rateIndex];

			if (froma < fg[off + p])
			{
				minorPulseCount++;
				off += stride;
				if ((pulseSigns[which + ind] & 1 << (numMajorPulses - minorPulseCount)) != 0)
					pulseMag = -gainTable[gridIndex[which + ind]];
				else
					pulseMag = gainTable[gridIndex[which + ind]];
				dst[di + pulseIndex] += pulseMag;
				if (subf == 0)
					offsets[pulseIndex] = 1;
				if (minorPulseCount == numMajorPulses)
					break;
			} else
			{
				froma -= fg[off + p];
			}
			pulseIndex += codebookType[rateIndex];
		}

		if (pulseFlags[which + ind] == 1)
			fillAdaptiveCodebook(dst, dst, di, findex);
	}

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

	public final boolean decodeFrame(byte frameData[], int frameStart, byte samples[], int sampleStart)
	{
		float lspFilterMem1[] = synthesisBuffer;
		float lspFilterMem2[] = interpLsp;
		float pLspFilterMem1[] = predictedVector;
		float pLspFilterMem2[] = lsp;
		int errorInfo[] = frameError;
		int errorAcc[] = frameParams;
		float lspFilterMem[] = excitHistory;
		float pLspFilterMem3[] = pitchGainHistory;
		float pLspFilterMem4[] = pitchEnvHistory;
		int frameIndex = subframeIndex;
		int outputOffset = frameIndex * 240 + 145;
		if (frameIndex == 0)
		{
			frameCount = 0;
			System.arraycopy(synthesisHistory, 960, synthesisHistory, 0, 145);
		}
		frameCount++;
		subframeIndex = frameCount % 4;
		for (int i = 0; i < 10; i++)
		{
			lspFilterMem[10 - i - 1] = pastLsp[i];
			pLspFilterMem3[10 - i - 1] = pastGain[i];
			pLspFilterMem4[10 - i - 1] = pastEnv[i];
		}

		parseFrame(frameData, frameStart, errorAcc, errorInfo);
		if (errorInfo[0] != 0)
			return false;
		if (errorFlag != 0)
			badFrameCount++;
		else
			badFrameCount = 0;
		if (badFrameCount > 3)
			badFrameCount = 3;
		decodeLsp(pLspFilterMem2, lspPrev, lspIndex, errorFlag);
		interpolateLsp(lspFilterMem2, pLspFilterMem2, lspPrev);
		if (badFrameCount == 0)
		{
			int gainQIndex = gridIndex[2] + gridIndex[3];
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
				decodePulses(synthesisHistory, outputOffset + i * 60, pitchLags[i >> 1], i, 0, rateIndex, pulseMarks);
				if (rateIndex == 3)
					decodePulses(synthesisHistory, outputOffset + i * 60, 60, i, 1, rateIndex + 1, pulseMarks);
				computePredictedExcitation(pLspFilterMem1, synthesisHistory, outputOffset + i * 60 - 145, pitchLags[i >> 1], gridSelect[i], gainIndex[i]);
				for (int j = 0; j < 60; j++)
					synthesisHistory[outputOffset + i * 60 + j] += pLspFilterMem1[j];

			}

			System.arraycopy(synthesisHistory, outputOffset, lspFilterMem1, 0, 240);
			if (postFilterOn)
			{
				for (int i = 0; i < 4; i++)
					selectPitchLag(synthesisHistory, outputOffset - 145, pitchLags[i >> 1], i);

			}
			if (postFilterOn)
			{
				for (int i = 0; i < 4; i++)
					computePitchMix(lspFilterMem1, synthesisHistory, outputOffset - 145, i);

			}
		}
		int j;

		int i;

//--Do synthesis
		for (i = 0, j = 0; i < 4; i++, j += 60)
		{
			synthesizeFilter(lspFilterMem1, j, lspFilterMem2, i * 10, lspFilterMem, 10 + i * 60 - 1);
			if (postFilterOn)
			{
				float g = applyPostFilter(lspFilterMem1, j, lspFilterMem2, i * 10, pLspFilterMem3, 10 + i * 60 - 1, pLspFilterMem4, 10 + i * 60 - 1);
				float agv = agcGain;
				int limit = 60 + j;
				for (int k = j; k < limit; k++)
				{
					agv = 0.0625F * g + 0.9375F * agv;
					lspFilterMem1[k] *= agv * 1.0625F;
				}

				agcGain = agv;
			}
		}

//--Update predictor memory buffers
		for (i = 0; i < 10; i++)
		{
			pastLsp[i] = lspFilterMem[250 - i - 1];
			pastGain[i] = pLspFilterMem3[250 - i - 1];
			pastEnv[i] = pLspFilterMem4[250 - i - 1];
		}

		encodeSamples(lspFilterMem1, 240, samples, sampleStart);
		return true;
	}

	public final void reset()
	{
		for (int i = 0; i < 10; i++)
		{
			lspPrev[i] = lspMean[i];
			pastLsp[i] = 0.0F;
			pastGain[i] = 0.0F;
			pastEnv[i] = 0.0F;
		}

		for (int i = 0; i < synthesisHistory.length; i++)
			synthesisHistory[i] = 0.0F;

		badFrameCount = 0;
		gainMemory = 0.0F;
		pitchCorr = 0.0F;
		agcGain = 1.0F;
		subframeIndex = 0;
		frameCount = 0;
		for (int i = 0; i < 10; i++)
			lspPrev[i] = lspMean[i];

		gainShift = 9;
	}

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

	public final synchronized int read(byte dst[], int pos, int len)
	{
		try
		{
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
			if (silenceFlag && available < 8000 && (available + consumed < endPosition || loopCount == 0))
			{
				dst[pos] = 127;//filler byte while buffering
				return 1;
			}
			silenceFlag = false;
			if (status[0] == -14)
			{
				status[0] = -13;
				if (observer != null)
					observer.update(null, status);
			}
			if (status[0] == -13 && available < len && (available + consumed < endPosition || loopCount == 0))
			{
				silenceFlag = true;
				status[0] = -14;
				if (observer != null)
					observer.update(null, status);
				dst[pos] = 127;//filler byte while buffering
				return 1;
			}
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
			notifyWaiters();
			return len;
		} catch (Exception e)
		{
			return -1;
		}
	}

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

	public final void run()
	{
		Thread thisThread = Thread.currentThread();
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
			byte pcmSamples[] = new byte[240];
			decoding = true;
			do
				try
				{
					if (!decoding)
						break;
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

	public final synchronized void release()
	{
		if (playing)
		{
			playing = false;
			AudioPlayer.player.stop(this);
		}
		playerRunning = reading = decoding = false;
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

	public final synchronized int open(DataInputStream s, int len)
	{
		return startStream(false, s, len, 0, false);
	}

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
