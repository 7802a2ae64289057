/*
 * Decodes GIF data held in a byte array into one RGB_565 Bitmap per image frame, on demand. The
 * first nextBitmap call reads the header and global color table. Later calls walk the block stream
 * from the saved position, take the transparent index from graphic control extensions, and
 * LZW-decode each image descriptor into a pixel array. frameIndex counts decoded frames and
 * targetFrame is the wanted frame, so callers alternate nextBitmap and advance. clear drops the
 * buffers.
 */
package com.galribex.interstitial.gif;

import android.graphics.Bitmap;

final class GifDecoder {

	/** Data Stream */
	private byte[] data;

	/** Temporary buffer */
	private int[] block = new int[280];

	/** Length of the data buffer */
	private int dataLength;

	/** Frame index */
	private int frameIndex = -1;

	/** Current data pointer in data stream */
	private int position;

	/** Transparent Color Index */
	private int transparentIndex = -1;

	/** Global color table size */
	private int globalTableSize = 0;

	/** Global table included or not */
	private boolean hasGlobalTable = false;

	/** Global color table */
	private int[] globalColorTable = null;

	/** Width of the current frame */
	private int width = 0;

	/** Height of the current frame */
	private int height = 0;

	/** Local color table size */
	private int localTableSize = 0;

	/** Local table included or not */
	private boolean hasLocalTable = false;

	/** Interlaced or not */
	private boolean interlaced = false;

	/** Local color table */
	private int[] localColorTable = null;

	/* LZW decode data */

	/** Bytes left in the current sub-block */
	private int blockRemaining = 0;

	/** Bit buffer */
	private long bitBuffer;

	/** Bits in buffer */
	private int bitCount = 0;

	/** Is end of data */
	private boolean endOfData;

	/** Pointer in block */
	private int blockPos;

	/** Interlace step array */
	private final static int[] INTERLACE_STEP = new int[] { 8, 8, 4, 2 };

	/** Interlace start array */
	private final static int[] INTERLACE_START = new int[] { 0, 4, 2, 1 };

	/* Run-length encoding data */
	private int runCount;
	/**
	 * runStart is the column where the current same-colour run begins, runCount the pixels after
	 * it and runColor its ARGB value; they are reset at each row start.
	 */
	private int runColor;
	private int runStart;

	/**
	 * Index of the frame the next nextBitmap call should return; raised by advance.
	 */
	private int targetFrame = 0;

	public GifDecoder(byte[] data) {
		// The array is kept as given, not copied.
		this.data = data;
		this.dataLength = this.data.length;
		this.position = 0;
	}

	/**
	 * Copies size bytes into block as unsigned values (byte -1 becomes 255) and advances position;
	 * it succeeds only when position + size stays below dataLength, and on failure nothing moves.
	 */
	private boolean readBlock(int size) {
		if (position + size < dataLength) {
			int b;
			for (int i = 0; i < size; i++) {
				b = this.data[position + i];
				if (b < 0) {
					b += 256;
				}
				block[i] = b;
			}
			position += size;
			return true;
		} else {
			return false;
		}
	}

	private static final boolean hasFlag(int packed, int flag) {
		return (packed & flag) == flag;
	}

	/* Read Table */
	private boolean readColorTable(int size, boolean isGlobal) {
		// Three bytes per entry packed as opaque ARGB: 0x12, 0x34, 0x56 give 0xff123456. On short
		// data it returns false and neither table field changes.
		int[] vColorTable = new int[size];
		for (int i = 0; i < size; i++) {
			if (readBlock(3)) {
				int r = block[0];
				int g = block[1];
				int b = block[2];
				vColorTable[i] = (0xff << 24) | (r << 16) | (g << 8) | b;
			} else {
				return false;
			}
		}
		if (isGlobal) {
			globalColorTable = vColorTable;
		} else {
			localColorTable = vColorTable;
		}
		return true;
	}

	/**
	 * Returns the sub-block length: 0 for a chain terminator, -1 when the length byte or its data
	 * cannot be read.
	 */
	private int readSubBlock() {
		if (readBlock(1)) {
			int blockSize = block[0];
			if (blockSize != 0) {
				if (!readBlock(blockSize))
					return -1;
			}
			return blockSize;
		}
		return -1;
	}

	/**
	 * Decode and return the next frame bitmap
	 */
	public final Bitmap nextBitmap() {
		/* Requested frame already decoded */
		if (targetFrame <= frameIndex) {
			// The frame at targetFrame was already returned; advance must be called first.
			return null;
		}

		boolean status = true;
		// Header: 6-byte signature, then the 7-byte screen descriptor whose packed byte block[4]
		// holds the 0x80 global-table flag and size bits.
		if (frameIndex < 0) {
			if (status) {
				status = readBlock(6);
				if (status) {
					status = block[0] == 71 && // G
							block[1] == 73 && // I
							block[2] == 70 && // F
							block[3] == 56 && // 8
							(block[4] == 55 || block[4] == 57) && block[5] == 97; // a
				}
			}
			if (status) {
				status = readBlock(7);
				if (status) {
					int packedField = block[4];
					// Size is 2 << bits: bits 7 give 256 entries, bits 0 give 2.
					globalTableSize = 2 << (packedField & 0x07);
					hasGlobalTable = hasFlag(packedField, 0x80);
					globalColorTable = null;
					if (hasGlobalTable) {
						status = readColorTable(globalTableSize, true);
					}
				}
			}

			if (!status) {
				return null;
			}
		}

		/* Read blocks */
		while (readBlock(1)) {
			// 0x21 starts an extension, 0x2c an image, 0x3b the trailer; any other byte is passed
			// over one at a time.
			int bi = block[0];

			/* Trailer */
			if (bi == 0x3b) {
				return null;
			}

			if (bi == 0x21) {
				// ext
				status = readBlock(1);
				if (!status) {
					return null;
				}
				int extType = block[0];
				switch (extType) {
				case 0xf9: // Graphic Control Extension
					// The 4-byte body has packed flags in block[0], bit 0 marking transparency,
					// and the transparent index in block[3].
					status = readSubBlock() >= 0;
					if (status) {
						int packed = block[0];
						boolean hasTransparentColor = (packed & 1) != 0;
						if (hasTransparentColor) {
							transparentIndex = block[3]; // transparent
															// color index
						} else {
							transparentIndex = -1;
						}
					}
					break;
				default:
					break;
				}
				// skip the remaining sub-blocks
				while (status) {
					// Drops sub-blocks up to the zero-length terminator or a read failure,
					// finishing this extension whatever its type.
					if (readSubBlock() <= 0) {
						break;
					}
				}
			} else if (bi == 0x2c) {
				// Image Block
				status = readBlock(9);
				// block[0..3] hold left and top offsets, not used here; block[4..7] little-endian
				// width and height; block[8] flags (0x80 local table, 0x40 interlace, low 3 bits
				// size).
				if (status) {
					// Bytes 0x40, 0x01 give 0x40 | 0x100 = 320.
					width = block[4] | (block[5] << 8);
					height = block[6] | (block[7] << 8);
					int packedField = block[8];
					hasLocalTable = hasFlag(packedField, 0x80);
					localTableSize = 2 << (packedField & 7);
					interlaced = hasFlag(packedField, 0x40);
					localColorTable = null;
					if (hasLocalTable) {
						status = readColorTable(localTableSize, false);
					}
				}

				if (!status) {
					return null;
				}

				int codeLength = 0;

				int frameW = width;
				int frameH = height;

				if (frameW <= 0 || frameH <= 0
						|| (long) frameW * frameH > Integer.MAX_VALUE) {
					// Returns null without counting a frame.
					return null;
				}

				Bitmap bitmap = null;

				status = readBlock(1);
				if (status) {
					// LZW minimum code size.
					codeLength = block[0];

					int[] colorPool = globalColorTable;

					// A local table replaces the global one for this frame only.
					if (hasLocalTable) {
						colorPool = localColorTable;
					}

					/* Codes are at most 12 bits wide */
					if (colorPool == null || codeLength > 11) {
						return null;
					}

					final int[] pixPool;
					try {
						pixPool = new int[frameW * frameH];
					} catch (OutOfMemoryError e) {
						return null;
					}

					if (transparentIndex >= 0 && transparentIndex < colorPool.length) {
						// This frame writes into its own copy, so later frames that use the same
						// table keep the real color.
						colorPool = colorPool.clone();
						// 0xFFFFFF is white with zero alpha.
						colorPool[transparentIndex] = 0xFFFFFF;
					}

					int colorCount = 1 << codeLength;
					// The clear code and the end-of-information code follow the colours. For
					// example, codeLength 8 gives 256 and 257.
					int clearCode = (1 << codeLength);
					int endCode = clearCode + 1;
					int currentCodeTableSize = clearCode + 2;
					// With codeLength 8, codes start 9 bits wide.
					int currentCodeLength = codeLength + 1;

					// preCode holds each entry's prefix code and byteCode its last pixel; stack
					// collects a string's pixels in reverse.
					final int[] preCode = new int[4096];
					final int[] byteCode = new int[4096];
					final int[] stack = new int[4096 << 1];

					for (int i = 0; i < clearCode; i++) {
						byteCode[i] = i;
					}

					// topPixel is the first pixel of the previous string, lastByte the previous
					// code; -1 means none since the start or a clear.
					int topPixel = -1;
					int lastByte = -1;
					int stackTop = 0;

					int pixelIndex;
					int pixelY = 0;

					int pass = 0;
					// Reset per frame so no bits carry over between images.
					bitCount = 0;
					blockRemaining = 0;
					bitBuffer = 0;
					endOfData = false;
					blockPos = -1;

					// Any decoding stop jumps past this loop; unreached pixels keep value 0 and
					// the bitmap is still built.
					exit: for (int y = 0; y < frameH; y++) {
						int x = 0;
						while (x < frameW) {

							// Decode pixels
							if (stackTop == 0) {
								int code;
								// get next code
								while (true) {
									// Bits are packed low first: each byte is added above the
									// buffered bits, and with 9-bit codes the mask 511 takes the
									// lowest 9.
									if (bitCount < currentCodeLength) {
										if (endOfData) {
											code = -1;
											break;
										}
										if (blockRemaining == 0) {
											blockRemaining = readSubBlock();
											blockPos = 0;
											// Missing high bits of this last code read as zero.
											if (blockRemaining <= 0) {
												// the last code is taken from the bits left in the buffer
												endOfData = true;
												code = ((int) bitBuffer)
														& ((1 << currentCodeLength) - 1);
												bitBuffer >>= currentCodeLength;
												bitCount -= currentCodeLength;
												break;
											}
										}

										bitBuffer += block[blockPos] << bitCount;
										blockPos++;
										bitCount += 8;
										blockRemaining--;
									} else {
										code = ((int) bitBuffer)
												& ((1 << currentCodeLength) - 1);
										bitBuffer >>= currentCodeLength;
										bitCount -= currentCodeLength;
										break;
									}
								}
								if (code < 0) {
									break exit;
								}

								// check code state
								if (code > currentCodeTableSize || code == endCode) {
									break exit;
								} else {
									if (code == clearCode) {
										// clear condition
										currentCodeTableSize = clearCode + 2;
										currentCodeLength = codeLength + 1;
										lastByte = -1;
										continue;
									} else {
										if (lastByte == -1) {
											// The first code after a clear is one pixel and adds
											// no entry.
											stack[stackTop++] = byteCode[code];
											lastByte = code;
											topPixel = code;
											continue;
										} else {
											int inWireCode = code;
											// The code being defined now: its string is the
											// previous string plus that string's first pixel, so
											// that pixel is pushed and the previous code decoded.
											if (code == currentCodeTableSize) {
												stack[stackTop++] = topPixel;
												code = lastByte;
											}
											while (code > colorCount) {
												stack[stackTop++] = byteCode[code];
												code = preCode[code];
											}
											topPixel = byteCode[code];

											/* Code table full */
											if (currentCodeTableSize >= 4096) {
												// Once 4096 entries exist, a code that would add
												// another stops decoding.
												break exit;
											}
											stack[stackTop++] = topPixel;
											preCode[currentCodeTableSize] = lastByte;
											byteCode[currentCodeTableSize] = topPixel;
											currentCodeTableSize++;
											// With 9-bit codes, the entry that makes the size 512
											// raises the width to 10; 12 bits is the cap.
											if ((currentCodeTableSize >= (1 << currentCodeLength))
													&& (currentCodeTableSize < 4096)) {
												currentCodeLength++;
											}
											// The code as read, not the one rewritten above,
											// becomes the previous code.
											lastByte = inWireCode;
											continue;
										}
									}
								}
							}

							// Pops in reverse push order, so pixels come out first to last.
							pixelIndex = stack[--stackTop];
							if (pixelIndex < 0 || pixelIndex >= colorPool.length) {
								break exit;
							}

							// RLE
							if (x == 0) {
								// Row A A B, width 3: x=1 makes runCount 1; at x=2 columns 0..1
								// get A, a run starts at 2 and, as the last column, gets B at
								// once.
								runCount = 0;
								runColor = colorPool[pixelIndex];
								runStart = 0;
								if (x == frameW - 1) {
									pixPool[frameW * pixelY] = runColor;
								}
							} else {
								if (runColor != colorPool[pixelIndex]) {
									for (int i = runStart; i <= runStart + runCount; i++) {
										pixPool[frameW * pixelY + i] = runColor;
									}
									runCount = 0;
									runColor = colorPool[pixelIndex];
									runStart = x;
									if (x == frameW - 1) {
										pixPool[frameW * pixelY + x] = colorPool[pixelIndex];
									}
								} else {
									runCount++;
									if (x == frameW - 1) {
										for (int i = runStart; i <= runStart
												+ runCount; i++) {
											pixPool[frameW * pixelY + i] = runColor;
										}
									}
								}
							}

							x++;
						}

						// Passes: start 0 step 8, start 4 step 8, start 2 step 4, start 1 step 2;
						// height 10 gives rows 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
						if (interlaced) {
							pixelY += INTERLACE_STEP[pass];
							while (pixelY >= frameH) {
								pass++;
								if (pass > 3) {
									break exit;
								}
								pixelY = INTERLACE_START[pass];
							}
						} else {
							pixelY++;
						}
					}

					// RGB_565 stores no alpha channel.
					bitmap = Bitmap.createBitmap(pixPool, frameW, frameH,
							Bitmap.Config.RGB_565);
				}

				// Counted even when the size byte was unreadable, leaving bitmap null.
				frameIndex++;

				// Frames before targetFrame are decoded and dropped.
				if (frameIndex >= targetFrame) {
					return bitmap;
				}
			}
		}

		return null;
	}

	public final void advance() {
		targetFrame++;
	}

	/**
	 * Return TRUE if at this time there are more data
	 */
	public final boolean hasMoreData() {
		// Fewer than 16 unread bytes counts as no more data.
		if (dataLength - position < 16) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * After this, nextBitmap would fail on the null buffers.
	 */
	public final void clear() {
		data = null;
		block = null;
		globalColorTable = null;
		localColorTable = null;
	}
}
