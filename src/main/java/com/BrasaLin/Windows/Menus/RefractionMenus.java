package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.ComplexMatrix_Tools;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.Stacker;
import com.BrasaLin.Stack.StackMoveoutApplier;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class RefractionMenus implements ActionListener {
	protected JMenu menu;
	protected JMenuItem toggleItem;
	protected JMenuItem errorItem;
	protected JMenuItem floatTestItem;
	protected JMenuItem placeholderItem;
	protected JMenuItem importItem;
	protected JMenuItem stackItem;
	protected JMenuItem directoryItem;
	protected JMenuItem stackActionItem;
	protected JMenuItem inputItem;
	protected JMenuItem matrixTestItem;
	protected JMenuItem emptyItem;
	protected JMenuItem geometryItem;
	protected JMenuItem projectInfoItem;
	protected JMenu secondaryMenu;
	
	public RefractionMenus(JMenuBar menuBar) {
		menu = new JMenu(strings[8]);
		emptyItem = null;
		secondaryMenu = new JMenu(strings[31]);

		try {
			menuBar.add(menu);

			geometryItem = addMenuItem(menu, strings[26]);

			projectInfoItem = addMenuItem(menu, strings[2]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}// end try
	}// end RefractionMenus constructor

	protected JMenuItem addMenuItem(JMenu parentMenu, String itemName) {
		try {
			JMenuItem menuItem21 = new JMenuItem(itemName);

			parentMenu.add(menuItem21);

			menuItem21.addActionListener(this);

			return menuItem21;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}// end try

		return null;
	}// end addMenuItem(parentMenu, String)

	protected void raiseTestError() throws Exception {
		try {
			throw new Exception(strings[15]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}// end try
	}// end raiseTestError

	public void openStackWindow() {
		try {
			new StackMoveoutApplier();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}// end try
	}// end openStackWindow

	protected void splitSegyByHeader(File segyFile) {
		try {
			Segy segy = new Segy();
			segy.setFileName(segyFile.getAbsolutePath());

			if( !segy.isFileOK() ) {
				return;
			}// end if
			
			System.out.println(segyFile.getAbsolutePath());

			Segy_FileHeader header = segy.binaryHeader();

			int traceLenBytes = header.traceLengthBytes;
			int traceCount = (int)segy.traceCount();

			int traceTypeBytePos = 206;
			
			String filePath518 = strings[19] + "" + segyFile.getName();
			String filePath519 = strings[9] + "" + segyFile.getName();
			String filePath520 = strings[22] + "" + segyFile.getName();
			
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, 3600);

			RandomAccessFile segyInput = new RandomAccessFile(segyFile.getAbsolutePath(), "");
			long traceTotalBytes = segyInput.length() - 3600L;
			long traceCountLong = traceTotalBytes / traceLenBytes;
			
			int chunkSize = 5000;

			RandomAccessFile segy518Output = new RandomAccessFile(filePath518, strings[4]);
			RandomAccessFile segy519Output = new RandomAccessFile(filePath519, strings[23]);
			RandomAccessFile segy520Output = new RandomAccessFile(filePath520, strings[23]);
			
			// Copy file header to each output, then write the traces of type 518, 520 and 519 to their own files
			segyInput.read(buffer.array(), 0, 3600);
			segy518Output.write(buffer.array(), 0, 3600);
			segy519Output.write(buffer.array(), 0, 3600);
			segy520Output.write(buffer.array(), 0, 3600);
			
			int chunkBufferSize = chunkSize * traceLenBytes;
			buffer = ByteBuffer_Shared.buffer(0, chunkBufferSize);
			buffer.order(header.byteOrder);

			int traceStart = 0;
			
			while( traceStart < traceCount ) {
				int traceStop = traceStart + chunkSize - 1;
				
				if( traceStop >= traceCount ) {
					traceStop = traceCount - 1;
				}// end if
				
				int chunkTraces = traceStop - traceStart + 1;
				int traceWriteSize = chunkTraces * traceLenBytes;
				
				long traceFileStart = 3600L + ( (long)traceStart * traceLenBytes );
				segyInput.seek(traceFileStart);
				segyInput.read(buffer.array(), 0, traceWriteSize);
				
				for( int traceStep = 0; traceStep < chunkTraces; traceStep++ ) {
					int traceTypeValue = buffer.getShort((traceStep * traceLenBytes) + traceTypeBytePos);
					
					if( traceTypeValue == 518 ) {
						segy518Output.write(buffer.array(), traceStep * traceLenBytes, traceLenBytes);
					}// end if
				}// end for traceStep
				
				for( int traceStep = 0; traceStep < chunkTraces; traceStep++ ) {
					int traceTypeValue = buffer.getShort((traceStep * traceLenBytes) + traceTypeBytePos);
					
					if( traceTypeValue == 520 ) {
						segy520Output.write(buffer.array(), traceStep * traceLenBytes, traceLenBytes);
					}// end if
				}// end for traceStep
				
				for( int traceStep = 0; traceStep < chunkTraces; traceStep++ ) {
					int traceTypeValue = buffer.getShort((traceStep * traceLenBytes) + traceTypeBytePos);
					
					if( traceTypeValue == 519 ) {
						segy519Output.write(buffer.array(), traceStep * traceLenBytes, traceLenBytes);
					}// end if
				}// end for traceStep
				
				traceStart = traceStop + 1;
			}// end while traceStart
			
			segyInput.close();
			segy518Output.close();
			segy519Output.close();
			segy520Output.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}// end try
	}// end splitSegyByHeader

	protected void processSegyDirectory(String folderName) {
		try {
			File defaultFolder = new File(folderName);

			if( !defaultFolder.isDirectory() ) {
				return;
			}// end if
			
			for( File singleFile : defaultFolder.listFiles() ) {
				if( singleFile.getAbsolutePath().endsWith(strings[24]) ) {
					splitSegyByHeader(singleFile);
				}// end if
			}// end for singleFile
		} catch (Exception ex2) {
			ExceptionMonitor.add(ex2);
		}// end try
	}// end processSegyDirectory

	protected void processDefaultFolder() {
		try {
			String defaultFolderName = strings[29];
			
			processSegyDirectory(defaultFolderName);

		} catch (Exception ex2) {
			ExceptionMonitor.add(ex2);
		}// end try
	}// end processDefaultFolder

	protected void writeIbmFloat(float singleFloat, byte[] byteBuffer) {
		try {
			boolean negative = false;
			
			if( singleFloat < 0.0F ) {
				negative = true;
				singleFloat = -singleFloat;
			}// end if
			
			// base-16 exponent with the IBM bias of 64
			int exponent = (int)(Math.log(singleFloat) / Math.log(2.0) / 4.0 + 1.0 + 64.0);
			
			double mantissa = singleFloat / Math.pow(16.0, exponent - 64);
			
			double mantissaScale = 1.6777216E07;
			int mantissaInt = (int)(mantissaScale * mantissa);
			
			int byteLow = mantissaInt & 0xff;
			mantissaInt /= 256;
			
			int byteMid = mantissaInt & 0xff;
			mantissaInt /= 256;
			
			int byteHi = mantissaInt & 0xff;
			
			int byteSign = exponent;
			if( negative ) {
				byteSign += 128;
			}// end if

			byteBuffer[3] = (byte)(toSignedByte(byteLow));
			byteBuffer[2] = (byte)(toSignedByte(byteMid));
			byteBuffer[1] = (byte)(toSignedByte(byteHi));
			byteBuffer[0] = (byte)(toSignedByte(byteSign));

			int floatCount = byteBuffer.length / 4;

			float[] singleFloatArray = new float[floatCount];

			Tools_ByteArray.populateFloatUsingIBM(byteBuffer, singleFloatArray);

			float newSingle = singleFloatArray[0];
			
			double reverseComputation = mantissa * Math.pow(16.0, exponent - 64);

			System.out.println(String.format(strings[13], singleFloat, newSingle));
			
			double residual = 0.0;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}// end try
	}// writeIbmFloat
	
	protected int toSignedByte(int unsignedByte) {
		try {
			if (unsignedByte < 128) {
				return (byte) unsignedByte;
			} else {
				int diffFromMax = 256 - unsignedByte;
				return -(byte) diffFromMax;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return 0;
	}// end toSignedByte(int)

	protected void testIbmFloatConversion() {
		try {
			int floatCount = 1;
			
			float[] singleFloatArray = new float[floatCount];
			float[] newFloatArray = new float[floatCount];
			
			byte[] byteBuffer = new byte[4 * floatCount];
			
			writeIbmFloat(0.00001f, byteBuffer);
			writeIbmFloat(0.0001f, byteBuffer);
			writeIbmFloat(0.001f, byteBuffer);
			writeIbmFloat(0.01f, byteBuffer);
			writeIbmFloat(0.1f, byteBuffer);
			writeIbmFloat(1f, byteBuffer);
			writeIbmFloat(10f, byteBuffer);
			writeIbmFloat(100f, byteBuffer);
			writeIbmFloat(1000f, byteBuffer);
			writeIbmFloat(10000f, byteBuffer);
			writeIbmFloat(100000f, byteBuffer);
			writeIbmFloat(10000000f, byteBuffer);
			
			writeIbmFloat(-0.00001f, byteBuffer);
			writeIbmFloat(-0.0001f, byteBuffer);
			writeIbmFloat(-0.001f, byteBuffer);
			writeIbmFloat(-0.01f, byteBuffer);
			writeIbmFloat(-0.1f, byteBuffer);
			writeIbmFloat(-1f, byteBuffer);
			writeIbmFloat(-10f, byteBuffer);
			writeIbmFloat(-100f, byteBuffer);
			writeIbmFloat(-1000f, byteBuffer);
			writeIbmFloat(-10000f, byteBuffer);
			writeIbmFloat(-100000f, byteBuffer);
			writeIbmFloat(-10000000f, byteBuffer);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}// end try
	}// end testIbmFloatConversion

	protected void exportTables(String grossDescription, String tableName) {
		try {
			RefractionSession context = RefractionSession.getInstance();

			if( !context.isEnabled() ) {
				return;
			}// end if
			
			String projectPath = context.projectPath();
			DatabaseConnection database = context.getDatabase();
			
			String sql10 = null;
			
			String description = grossDescription;
			String table = tableName;
			
			int startSyncID = 10;
			int endSyncID = 990;
			
			for( int syncID = startSyncID; syncID < endSyncID; syncID++ ) {
				String syncIDstr = Integer.toString(syncID);
				
				sql10 = strings[25] + description + strings[30] + table + strings[1] + syncIDstr + strings[11];
				
				Table_Abstract table10 = database.query(table, sql10, Pecos.DEFAULT_QUERY_MODE);
			
				if( table10.row_count() > 0 ) {
					syncIDstr = Integer.toString(syncID);
					String fileName = projectPath + strings[21] + tableName + "" + syncIDstr + strings[28];
					table10.exportColumn(fileName);
				}// end if
			}// end for syncID
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}// end try
	}// end exportTables(String, String)
	
	protected void noOp() {
		// nothing.
	}// end noOp
	
	public void printProjectInfo() {
		try {
			String name = RefractionSession.getInstance().projectPath();
			String description = RefractionSession.getInstance().getProjectName();
			System.out.println(name + strings[16] + description + strings[17]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}// end try
	}// end printProjectInfo
	
	public void printGeometry() {
		try {
			Field2D field = RefractionSession.getInstance().getGridGeometry();

			Range_Double x = new Range_Double();
			Range_Double y = new Range_Double();
			field.computeRanges(x, y, 0);
			
			System.out.println(String.format(strings[7], x.rangeMin(), x.rangeMax()));
			System.out.println(String.format(strings[32], y.rangeMin(), y.rangeMax()));
			
			field.inlineAngle();
			double inline0x = field.originX();
			double inline0y = field.originY();
			double inlineLength = field.inlineBinSize() * field.numInline();
			double inMaxXlineMin_x = field.getWorldX(field.inlineMax(), field.crosslineMin());
			double inMaxXlineMin_y = field.getWorldY(field.inlineMax(), field.crosslineMin());
			double crosslineLength = field.crosslineBinSize() * field.numCrossline();
			double xline0inMin_x = field.getWorldX(field.inlineMin(), field.crosslineMax());
			double xline0inMin_y = field.getWorldY(field.inlineMin(), field.crosslineMax());
			
			double plus12_x = field.getWorldX(field.inlineMax(), field.crosslineMax());
			double plus12_y = field.getWorldY(field.inlineMax(), field.crosslineMax());

			System.out.println(String.format(strings[0], inline0x, inline0y));
			System.out.println(String.format(strings[12], inMaxXlineMin_x, inMaxXlineMin_y));
			System.out.println(String.format(strings[18], xline0inMin_x, xline0inMin_y));
			System.out.println(String.format(strings[20], plus12_x, plus12_y));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}// end try
	}// end printGeometry
	
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			RefractionSession context = RefractionSession.getInstance();

			if( event.getSource() == matrixTestItem ) {
				ComplexMatrix_Tools.testConjugateGradientSolution();
			} else if( event.getSource() == emptyItem ) {
				noOp();
			} else if( event.getSource() == inputItem ) {
				if( !context.isEnabled() ) {
					return;
				}// end if
				
				String grossDescription = JOptionPane.showInputDialog(null, strings[10], strings[3], -1);

				if( grossDescription == null ) {
					return;
				}// end if
				
				if( grossDescription.length() < 1 ) {
					return;
				}// end if
				
				exportTables(grossDescription, strings[6]);
				exportTables(grossDescription, strings[5]);
			} else if( event.getSource() == toggleItem ) {
				context.toggled = !context.toggled;

				if( context.toggled ) {
					toggleItem.setText(strings[27]);
				} else {
					toggleItem.setText(strings[14]);
				}// end if
			} else if( event.getSource() == stackActionItem ) {
				Stacker.open();
			} else if( event.getSource() == placeholderItem ) {
				testIbmFloatConversion();
			} else if( event.getSource() == stackItem ) {
				openStackWindow();
			} else if( event.getSource() == directoryItem ) {
				processDefaultFolder();
			} else if( event.getSource() == errorItem ) {
				raiseTestError();
			} else if( event.getSource() == importItem ) {
				new ImportDialog();
			} else if( event.getSource() == geometryItem ) {
				printGeometry();
			} else if( event.getSource() == projectInfoItem ) {
				printProjectInfo();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}// end try
	}// end actionPerformed

	private static RefractionSession[] projects;
	public static void setProjects(RefractionSession[] newProjects) {
		projects = newProjects;
	}// end setProjects
	public static RefractionSession[] getProjects() {
		return projects;
	}// end getProjects (RefractionSession[])

	private static final String[] strings;

	// Decodes the packed string table: each length-prefixed chunk is XOR-ed with its block key and a seven-entry mask
	static {
		String[] decoded = new String[33];
		int count = 0;
		String packed = "";
		int packedLength = "".length();

		setProjects(new RefractionSession[3]);

		char chunkLength = ' ';
		int position = -1;
		int blockKey = 26;
		boolean lastBlock = false;

		while( true ) {
			position++;
			char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();

			for( int charIndex = 0; charIndex < chars.length; charIndex++ ) {
				int mask;

				switch( charIndex % 7 ) {
					case 0:
						mask = 86;
						break;
					case 1:
						mask = 118;
						break;
					case 2:
						mask = 42;
						break;
					case 3:
						mask = 26;
						break;
					case 4:
						mask = 1;
						break;
					case 5:
						mask = 127;
						break;
					default:
						mask = 94;
						break;
				}// end switch

				chars[charIndex] = (char)(chars[charIndex] ^ (blockKey ^ mask));
			}// end for charIndex

			decoded[count++] = new String(chars).intern();

			if( (position += chunkLength) < packedLength ) {
				chunkLength = packed.charAt(position);
				continue;
			}// end if

			if( lastBlock ) {
				break;
			}// end if

			packed = "";
			packedLength = "".length();
			chunkLength = '\u0004';
			position = -1;
			blockKey = 91;
			lastBlock = true;
		}// end while

		strings = decoded;
	}
}// end RefractionMenus class
