package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.MutePolygon;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shared traversal engine for trace-table scans.
 */
public abstract class AbstractTraceScanner {
	/* Session-derived lookup structures */
	protected RefractionSession scanContext;
	protected HashMap_Integer shotRowIndex;
	protected Table_Abstract shotTable;
	protected HashMap_Integer receiverRowIndex;
	protected Table_Abstract receiverTable;
	protected DelayModel delayModel;
	protected int delayModelCount;
	protected ITraceTableScannerMonitor progressMonitor;
	protected ITraceTable traceTable;
	protected long rowCursor;
	/* Trace header column locations */
	protected int channelColumn;
	protected int timeColumn = -9999;
	protected int flagColumn = -9999;
	protected int pickColumn = -9999;
	protected int shotColumn;
	protected int receiverColumn;
	/* Shot geometry column locations */
	protected int shotLineColumn;
	protected int shotPointColumn;
	protected int shotXColumn;
	protected int shotYColumn;
	protected int shotZColumn;
	protected int shotAltitudeColumn;
	protected int shotLiveColumn;
	/* Receiver geometry column locations */
	protected int receiverLineColumn;
	protected int receiverPointColumn;
	protected int receiverXColumn;
	protected int receiverYColumn;
	protected int receiverZColumn;
	protected int receiverLiveColumn;
	/* User-selected range filters and those whose source column was found */
	protected ArrayList<ColumnRange> selectedRanges = new ArrayList<ColumnRange>();
	protected ArrayList<ColumnRange> matchedRanges = new ArrayList<ColumnRange>();
	/* Optional polygon filters */
	protected MutePolygon regionShape;
	protected boolean regionLoaded = false;
	public boolean checkShotInRegion = false;
	public boolean checkBinRange = false;
	public boolean checkReceiverInRegion = false;
	public boolean checkSpareOne = false;
	public boolean checkMidpointInRegion = false;
	public boolean checkSpareTwo = false;
	/* Per-row traversal state */
	protected boolean shotInRegion = false;
	protected boolean receiverInRegion = false;
	protected boolean midpointInRegion;
	protected int flagValue;
	protected long timeValue;
	protected int shotIndexValue;
	protected int shotRowValue;
	protected double shotXValue;
	protected double shotYValue;
	protected double shotZValue;
	protected double shotAltitudeValue;
	protected int shotLineValue;
	protected boolean shotLiveValue;
	protected int shotPointValue;
	protected int receiverIndexValue;
	protected int receiverRowValue;
	protected double receiverXValue;
	protected double receiverYValue;
	protected double receiverZValue;
	protected boolean receiverLiveValue;
	protected int receiverLineValue;
	protected int receiverPointValue;
	protected double midpointX;
	protected double midpointY;
	protected double offsetValue;
	protected double azimuthValue;
	protected float channelValue;
	protected int delayValue;
	protected int pickIndexValue;
	protected int traceShotColumn;
	protected int traceReceiverColumn;
	protected int traceShotValue;
	protected int traceReceiverValue;

	public static class ColumnRange {
		public String kind;
		public String columnName;
		public double minValue;
		public double maxValue;
		public int columnIndex;
		public Table_Abstract sourceTable;
		public boolean hasColumn = false;
		public boolean isMidpoint = false;
		public double value;
		public boolean inRange;
	}

	public void addRangeFilter(String kind, String columnName, double minValue, double maxValue) {
		try {
			if ((kind == null) || (columnName == null)) {
				return;
			}

			ColumnRange range = new ColumnRange();
			range.kind = kind;
			range.columnName = columnName;
			range.minValue = minValue;
			range.maxValue = maxValue;
			this.selectedRanges.add(range);
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
			return;
		}
	}

	public int getSelectedCount() {
		return this.matchedRanges.size();
	}

	public ColumnRange getSelected(int index) {
		try {
			return this.matchedRanges.get(index);
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
		}
		return null;
	}

	public ColumnRange findSelected(String kind, String columnName) {
		int[] state = AbstractTraceScanner.getSharedState();
		try {
			if ((kind == null) || (columnName == null)) {
				return null;
			}

			for (ColumnRange range : this.matchedRanges) {
				if ((kind.equalsIgnoreCase(range.kind)) && (columnName.equalsIgnoreCase(range.columnName))) {
					return range;
				}

				if (state != null) {
					break;
				}
			}
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
			return null;
		}
		return null;
	}

	public AbstractTraceScanner() {
		int[] state = AbstractTraceScanner.getSharedState();
		this.midpointInRegion = false;
		this.flagValue = -99999;
		this.timeValue = -99999L;
		this.delayValue = 0;
		this.pickIndexValue = 0;
		this.traceShotColumn = -9999;
		this.traceReceiverColumn = -9999;
		this.traceShotValue = -9999999;
		this.traceReceiverValue = -9999999;

		if (RefractionSession.getFlags() != null) {
			state = new int[1];
		}

		AbstractTraceScanner.setSharedState(state);
	}

	public void scan(ITraceTable traceTable, ITraceTableScannerMonitor progress) throws Exception {
		try {
			scanWithTimeCheck(traceTable, progress, false);
			return;
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
			throw localException;
		}
	}

	// the current row lies in every range filter and in the region wherever a region check is on
	protected boolean rowSelected() {
		for (ColumnRange range : this.matchedRanges)
			if (!range.inRange)
				return false;
		return (!this.checkShotInRegion || this.shotInRegion) && (!this.checkReceiverInRegion || this.receiverInRegion)
				&& (!this.checkMidpointInRegion || this.midpointInRegion);
	}

	public abstract void processRow() throws Exception;

	public abstract void onScanComplete() throws Exception;

	/* Resolve trace, shot, and receiver columns once, then walk the whole trace table row by row. */
	public void scanWithTimeCheck(ITraceTable traceTable, ITraceTableScannerMonitor progress, boolean allowTimeJumpDiagnostic) throws Exception {
		int[] state = AbstractTraceScanner.getSharedState();
		try {
			try {
				this.traceTable = traceTable;
				this.scanContext = RefractionSession.getInstance();

				this.regionShape = this.scanContext.getMutePolygon();
				this.regionLoaded = this.regionShape.isClosed();
				if (!this.regionLoaded) {
					this.checkShotInRegion = false;
					this.checkBinRange = false;
					this.checkReceiverInRegion = false;
					this.checkSpareOne = false;
					this.checkMidpointInRegion = false;
					this.checkSpareTwo = false;
				}
			} catch (Exception e) {
				throw AbstractTraceScanner.wrapException(e);
			}

			try {
				this.delayModel = this.scanContext.getDelayTimeCalculator().getModel();
				this.delayModelCount = this.delayModel.getCount();

				this.shotRowIndex = this.scanContext.shotIndexMap();
				this.shotTable = this.scanContext.shotTable();
				this.shotXColumn = this.shotTable.column_indexOfColumn(columnNames[4]);
				this.shotYColumn = this.shotTable.column_indexOfColumn(columnNames[13]);
				this.shotZColumn = this.shotTable.column_indexOfColumn(columnNames[3]);
				this.shotLiveColumn = this.shotTable.column_indexOfColumn(columnNames[0]);
				this.shotLineColumn = this.shotTable.column_indexOfColumn(columnNames[11]);
				this.shotPointColumn = this.shotTable.column_indexOfColumn(columnNames[30]);
				this.shotAltitudeColumn = -9999;
				if (this.shotTable.column_exists(columnNames[24])) {
					this.shotAltitudeColumn = this.shotTable.column_indexOfColumn(columnNames[31]);
				}
			} catch (Exception e) {
				throw AbstractTraceScanner.wrapException(e);
			}

			try {
				this.receiverRowIndex = this.scanContext.receiverIndexMap();
				this.receiverTable = this.scanContext.receiverTable();
				this.receiverXColumn = this.receiverTable.column_indexOfColumn(columnNames[2]);
				this.receiverYColumn = this.receiverTable.column_indexOfColumn(columnNames[7]);
				this.receiverZColumn = this.receiverTable.column_indexOfColumn(columnNames[10]);
				this.receiverLiveColumn = this.receiverTable.column_indexOfColumn(columnNames[18]);
				this.receiverLineColumn = this.receiverTable.column_indexOfColumn(columnNames[20]);
				this.receiverPointColumn = this.receiverTable.column_indexOfColumn(columnNames[29]);
				if (this.traceTable.column_exists(columnNames[8])) {
					this.traceShotColumn = this.traceTable.column_indexOfColumn(columnNames[25]);
				}
			} catch (Exception e) {
				throw AbstractTraceScanner.wrapException(e);
			}

			try {
				if (this.traceTable.column_exists(columnNames[23])) {
					this.traceReceiverColumn = this.traceTable.column_indexOfColumn(columnNames[9]);
				}
			} catch (Exception e) {
				throw AbstractTraceScanner.wrapException(e);
			}

			try {
				this.shotColumn = this.traceTable.column_indexOfColumn(columnNames[16]);
				this.receiverColumn = this.traceTable.column_indexOfColumn(columnNames[14]);
				this.channelColumn = this.traceTable.column_indexOfColumn(columnNames[1]);
				if (this.traceTable.column_exists(columnNames[21])) {
					this.pickColumn = this.traceTable.column_indexOfColumn(columnNames[19]);
				}
			} catch (Exception e) {
				throw AbstractTraceScanner.wrapException(e);
			}

			try {
				if (this.traceTable.column_exists(columnNames[17])) {
					this.flagColumn = this.traceTable.column_indexOfColumn(columnNames[12]);
				}
			} catch (Exception e) {
				throw AbstractTraceScanner.wrapException(e);
			}

			try {
				if (this.traceTable.column_exists(columnNames[6])) {
					this.timeColumn = this.traceTable.column_indexOfColumn(columnNames[27]);
				}
			} catch (Exception e) {
				throw AbstractTraceScanner.wrapException(e);
			}

			/* Resolve the source column of each requested range filter. */
			Iterator localIterator = this.selectedRanges.iterator();
			int i = 0;
			while (true) {
				if (localIterator.hasNext()) {
					ColumnRange range = (ColumnRange) localIterator.next();
					try {
						range.sourceTable = null;
						range.hasColumn = false;
						range.isMidpoint = false;
						i = range.kind.equalsIgnoreCase(columnNames[28]) ? 1 : 0;
						if (state != null) {
							break;
						}
						if (i != 0) {
							try {
								if (traceTable.column_exists(range.columnName)) {
									range.columnIndex = traceTable.column_indexOfColumn(range.columnName);
									range.hasColumn = true;
									this.matchedRanges.add(range);
								}
							} catch (Exception e) {
								throw AbstractTraceScanner.wrapException(e);
							}
							try {
								if (range.columnName.equalsIgnoreCase(columnNames[26])) {
									range.isMidpoint = true;
									this.matchedRanges.add(range);
								}
							} catch (Exception e) {
								throw AbstractTraceScanner.wrapException(e);
							}
						}
						try {
							if (range.kind.equalsIgnoreCase(columnNames[22])) {
								if (this.shotTable.column_exists(range.columnName)) {
									range.sourceTable = this.shotTable;
									range.columnIndex = this.shotTable.column_indexOfColumn(range.columnName);
									this.matchedRanges.add(range);
								}
							}
						} catch (Exception e) {
							throw AbstractTraceScanner.wrapException(e);
						}
						try {
							if (range.kind.equalsIgnoreCase(columnNames[5])) {
								if (this.receiverTable.column_exists(range.columnName)) {
									range.sourceTable = this.receiverTable;
									range.columnIndex = this.receiverTable.column_indexOfColumn(range.columnName);
									this.matchedRanges.add(range);
								}
							}
						} catch (Exception e) {
							throw AbstractTraceScanner.wrapException(e);
						}
					} catch (Exception e) {
						throw AbstractTraceScanner.wrapException(e);
					}
					if (state == null) {
						continue;
					}
				}
				i = 0;
				break;
			}

			/* Optionally report how many rows have a time value that differs from their row index. */
			if ((allowTimeJumpDiagnostic) && (this.timeColumn >= 0)) {
				try {
					int j = 0;
					boolean stoppedEarly = false;
					for (this.rowCursor = 0L; this.rowCursor < this.traceTable.rowCount(); this.rowCursor += 1L) {
						long l = this.traceTable.getLong(this.rowCursor, this.timeColumn);
						j = l < this.rowCursor ? -1 : l == this.rowCursor ? 0 : 1;
						if (state != null) {
							stoppedEarly = true;
							break;
						}
						if (j != 0) {
							i++;
						}
					}
					if (!stoppedEarly) {
						j = i;
					}
					if (j >= 1) {
						System.out.println(columnNames[15] + i);
					}
				} catch (Exception localException6) {
					localException6.printStackTrace();
				}
			}

			/* Main trace traversal: derive geometry, delay, and range-filter state for each row. */
			this.rowCursor = 0L;
			boolean stopped = false;
			while (this.rowCursor < this.traceTable.rowCount()) {
				try {
					this.pickIndexValue = -9999;
					if (state != null) {
						stopped = true;
						break;
					}
					try {
						if (this.pickColumn >= 0) {
							this.pickIndexValue = this.traceTable.getInt(this.rowCursor, this.pickColumn);
						}
					} catch (Exception localException9) {
						throw AbstractTraceScanner.wrapException(localException9);
					}
					this.flagValue = -99999;
					try {
						if (this.flagColumn >= 0) {
							this.flagValue = this.traceTable.getInt(this.rowCursor, this.flagColumn);
						}
					} catch (Exception localException11) {
						throw AbstractTraceScanner.wrapException(localException11);
					}
					this.timeValue = -9999L;
					try {
						if (this.timeColumn >= 0) {
							this.timeValue = this.traceTable.getLong(this.rowCursor, this.timeColumn);
						}
					} catch (Exception localException13) {
						throw AbstractTraceScanner.wrapException(localException13);
					}
					try {
						if (this.traceReceiverColumn >= 0) {
							this.traceReceiverValue = this.traceTable.getInt(this.rowCursor, this.traceReceiverColumn);
						}
					} catch (Exception localException15) {
						throw AbstractTraceScanner.wrapException(localException15);
					}
					try {
						if (this.traceShotColumn >= 0) {
							this.traceShotValue = this.traceTable.getInt(this.rowCursor, this.traceShotColumn);
						}
					} catch (Exception localException17) {
						throw AbstractTraceScanner.wrapException(localException17);
					}

					try {
						this.channelValue = this.traceTable.getInt(this.rowCursor, this.channelColumn);
						this.shotIndexValue = this.traceTable.getInt(this.rowCursor, this.shotColumn);
						this.receiverIndexValue = this.traceTable.getInt(this.rowCursor, this.receiverColumn);
						if (this.receiverRowIndex.containsKey(this.receiverIndexValue)) {
							try {
								if (this.shotRowIndex.containsKey(this.shotIndexValue)) {
									try {
										this.receiverRowValue = this.receiverRowIndex.get(this.receiverIndexValue);
										this.shotRowValue = this.shotRowIndex.get(this.shotIndexValue);
										this.receiverLineValue = this.receiverTable.getInt(this.receiverRowValue, this.receiverLineColumn);
										this.receiverPointValue = this.receiverTable.getInt(this.receiverRowValue, this.receiverPointColumn);
										this.receiverXValue = this.receiverTable.getDouble(this.receiverRowValue, this.receiverXColumn);
										this.receiverYValue = this.receiverTable.getDouble(this.receiverRowValue, this.receiverYColumn);
										this.receiverZValue = this.receiverTable.getDouble(this.receiverRowValue, this.receiverZColumn);
										this.receiverLiveValue = this.receiverTable.getBool(this.receiverRowValue, this.receiverLiveColumn);
										this.shotLineValue = this.shotTable.getInt(this.shotRowValue, this.shotLineColumn);
										this.shotPointValue = this.shotTable.getInt(this.shotRowValue, this.shotPointColumn);
										this.shotXValue = this.shotTable.getDouble(this.shotRowValue, this.shotXColumn);
										this.shotYValue = this.shotTable.getDouble(this.shotRowValue, this.shotYColumn);
										this.shotZValue = this.shotTable.getDouble(this.shotRowValue, this.shotZColumn);
										this.shotLiveValue = this.shotTable.getBool(this.shotRowValue, this.shotLiveColumn);
										if (this.shotAltitudeColumn >= 0) {
											this.shotAltitudeValue = this.shotTable.getDouble(this.shotRowValue, this.shotAltitudeColumn);
										}
										if ((this.shotAltitudeColumn < 0) || (state != null)) {
											this.shotAltitudeValue = 0.0D;
										}
									} catch (Exception localException2) {
										throw AbstractTraceScanner.wrapException(localException2);
									}
									this.midpointX = (0.5D * (this.receiverXValue + this.shotXValue));
									this.midpointY = (0.5D * (this.receiverYValue + this.shotYValue));
									double dx = this.receiverXValue - this.shotXValue;
									double dy = this.receiverYValue - this.shotYValue;
									try {
										this.offsetValue = Math.sqrt(dx * dx + dy * dy);
										this.azimuthValue = 0.0D;
										if (this.offsetValue > 0.1D) {
											this.azimuthValue = Math.atan2(dy, dx);
										}
									} catch (Exception localException3) {
										throw AbstractTraceScanner.wrapException(localException3);
									}

									try {
										if (this.delayModelCount >= 1) {
											this.delayValue = this.delayModel.getDelay(this.midpointX, this.midpointY, this.offsetValue);
										}
									} catch (Exception localException5) {
										throw AbstractTraceScanner.wrapException(localException5);
									}

									Iterator iterator = this.matchedRanges.iterator();
									boolean rangesStopped = false;
									while (iterator.hasNext()) {
										ColumnRange rangeSelection = (ColumnRange) iterator.next();
										if (state != null) {
											rangesStopped = true;
											break;
										}
										try {
											if (rangeSelection.sourceTable == this.shotTable) {
												rangeSelection.value = this.shotTable.getDouble(this.shotRowValue, rangeSelection.columnIndex);
											}
										} catch (Exception localException8) {
											throw AbstractTraceScanner.wrapException(localException8);
										}
										try {
											if (rangeSelection.sourceTable == this.receiverTable) {
												rangeSelection.value = this.receiverTable.getDouble(this.receiverRowValue, rangeSelection.columnIndex);
											}
										} catch (Exception localException9) {
											throw AbstractTraceScanner.wrapException(localException9);
										}
										try {
											if (rangeSelection.hasColumn) {
												rangeSelection.value = traceTable.getFloat(this.rowCursor, rangeSelection.columnIndex);
											}
										} catch (Exception localException11) {
											throw AbstractTraceScanner.wrapException(localException11);
										}
										try {
											if (rangeSelection.isMidpoint) {
												rangeSelection.value = this.offsetValue;
											}
										} catch (Exception localException12) {
											throw AbstractTraceScanner.wrapException(localException12);
										}
										double lowerBound = rangeSelection.minValue - 1.0E-010D;
										double upperBound = rangeSelection.maxValue + 1.0E-010D;

										try {
											if ((rangeSelection.value >= lowerBound) && (rangeSelection.value <= upperBound)) {
												rangeSelection.inRange = true;
											} else {
												rangeSelection.inRange = false;
											}
										} catch (Exception localException14) {
											throw AbstractTraceScanner.wrapException(localException14);
										}
									}
									if (!rangesStopped) {
										try {
											if (this.regionLoaded) {
												try {
													if (this.checkShotInRegion) {
														this.shotInRegion = this.regionShape.contains(this.shotXValue, this.shotYValue);
													}
												} catch (Exception localException5) {
													throw AbstractTraceScanner.wrapException(localException5);
												}
												try {
													if (this.checkReceiverInRegion) {
														this.receiverInRegion = this.regionShape.contains(this.receiverXValue, this.receiverYValue);
													}
												} catch (Exception localException6) {
													throw AbstractTraceScanner.wrapException(localException6);
												}
												try {
													if (this.checkMidpointInRegion) {
														this.midpointInRegion = this.regionShape.contains(this.midpointX, this.midpointY);
													}
												} catch (Exception localException7) {
													throw AbstractTraceScanner.wrapException(localException7);
												}
											}
										} catch (Exception localException4) {
											throw AbstractTraceScanner.wrapException(localException4);
										}
										processRow();
									}
									if (this.rowCursor % 50000L == 0L) {
										long totalRows = this.traceTable.rowCount();
										double percentDone = 100.0D * this.rowCursor / totalRows;
										try {
											if (progress != null) {
												progress.setPercentDone(percentDone);
											}
										} catch (Exception localException4) {
											throw AbstractTraceScanner.wrapException(localException4);
										}
									}
								}
							} catch (Exception localException3) {
								throw AbstractTraceScanner.wrapException(localException3);
							}
						}
					} catch (Exception localException1) {
						throw AbstractTraceScanner.wrapException(localException1);
					}
				} catch (Exception localException) {
					throw AbstractTraceScanner.wrapException(localException);
				}
				this.rowCursor += 1L;
			}
			if (!stopped) {
				this.traceTable.saveCurrentSection();
			}

			onScanComplete();
			return;
		} catch (Exception localException1) {
			ExceptionMonitor.add(localException1);
			throw localException1;
		}
	}

	public static void setSharedState(int[] newState) {
		sharedState = newState;
	}

	public static int[] getSharedState() {
		return sharedState;
	}

	private static int[] sharedState;

	private static final String[] columnNames;

	private static Exception wrapException(Exception cause) {
		return cause;
	}

	static {
		String[] arr = new String[32];
		int i = 0;
		AbstractTraceScanner.setSharedState(null);
		String raw = "";
		int rawLength = "".length();

		int off = -1;
		char chunkLength = '\u0006';
		int key = 124;
		boolean lastPart = false;
		while (true) {
			off++;
			char[] chars = raw.substring(off, Math.min(off + chunkLength, raw.length())).toCharArray();
			for (int w = 0; w < chars.length; w++) {
				int mask;
				switch (w % 7) {
					case 0: {
						mask = 56;
						break;
					}
					case 1: {
						mask = 41;
						break;
					}
					case 2: {
						mask = 40;
						break;
					}
					case 3: {
						mask = 93;
						break;
					}
					case 4: {
						mask = 66;
						break;
					}
					case 5: {
						mask = 6;
						break;
					}
					default: {
						mask = 81;
						break;
					}
				}

				chars[w] = (char) (chars[w] ^ (key ^ mask));
			}

			String newStr = new String(chars).intern();
			arr[i++] = newStr;
			off += chunkLength;
			if (off < rawLength) {
				chunkLength = raw.charAt(off);
				continue;
			}
			if (lastPart) {
				break;
			}
			// Switch to the second encoded block, which uses its own key.
			raw = "";
			rawLength = "".length();
			off = -1;
			chunkLength = '\u000b';
			key = 27;
			lastPart = true;
		}
		columnNames = arr;
	}
}
