/*
 * Collects import settings through a sequence of wizard pages, then imports the chosen shot and
 * receiver items into tables supplied by an EchoTableSource and reports the counts in a message
 * dialog. Both constructors call initialize, which builds one EchoConfig that every page receives,
 * so choices made on one page reach the others and run. Call run after construction: it shows the
 * dialog and, only when it is accepted, reads the pages' selections and the tables. Exceptions in
 * the constructors and in run go to ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoImporter;
import com.BrasaLin.Echos.ChoiceList;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.ImportResults;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardStep;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class EchoWizard {
	WizardDialog wizard;
	SurveyWizardPage shotStep;
	SurveyWizardPage receiverStep;
	CredentialsPanel optionsStep;
	EchoCounts counts;
	EchoSelectionStep selectionStep;
	ArrayList<WizardStep> steps;
	EchoConfig settings;
	EchoTableSource tables;
	String name;
	/**
	 * Decoded texts, looked up by index for page titles, the dialog title and the pieces of the
	 * result messages.
	 */
	private static final String[] STRINGS;

	// Decodes the texts of the wizard pages and result dialogs, read in two blocks with their own keys.
	static {
		String[] decoded = new String[29];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0015';
		int key = 27;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			// A chunk is up to partLength characters starting at pos; the character right after
			// each chunk holds the next chunk's length, which is why pos is advanced by one at the
			// top of the loop.
			char[] chars = data.substring(pos, Math.min(pos + partLength, data.length())).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				// The mask repeats every seven characters of a chunk and is combined with the
				// current block's key.
				switch (n % 7) {
				case 0:
					mask = 89;
					break;
				case 1:
					mask = 80;
					break;
				case 2:
					mask = 103;
					break;
				case 3:
					mask = 95;
					break;
				case 4:
					mask = 36;
					break;
				case 5:
					mask = 11;
					break;
				default:
					mask = 69;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// If data remains, the next length character is read and decoding continues; otherwise
			// the second block is loaded once, and the loop ends after that block.
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\u0018';
			key = 72;
			lastBlock = true;
			pos = -1;
		}
		STRINGS = decoded;
	}

	/**
	 * Given a line, no selection page is added, and the line is stored as settings.notes, which
	 * run uses to look up the line key for the head tables.
	 */
	public EchoWizard(String name, String line, String note, String key, int site, EchoTableSource tables) {
		try {
			this.name = name;
			boolean bSelect = false;
			initialize(bSelect, line, note, key, site, tables);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Without a line, the selection page comes first and settings.notes starts as an empty string.
	 */
	public EchoWizard(String name, String note, String key, int site, EchoTableSource tables) {
		try {
			this.name = name;
			boolean bSelect = true;
			initialize(bSelect, "", note, key, site, tables);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The order of adds below is the page order: optional selection, credentials, counts, shot,
	 * then receiver.
	 */
	void initialize(boolean bSelect, String line, String note, String key, int site, EchoTableSource tables) {
		try {
			this.tables = tables;
			settings = new EchoConfig();
			settings.notes = line;
			settings.description = note;
			settings.title = key;
			settings.pageIndex = site;
			settings.primaryQueue = ChoiceList.createPrimary();
			settings.secondaryQueue = ChoiceList.createSecondary();
			optionsStep = new CredentialsPanel(settings);
			counts = new EchoCounts(settings);
			// The shot and receiver pages share the same settings and tables and differ only in
			// their texts.
			shotStep = new SurveyWizardPage(false, STRINGS[14], STRINGS[2], settings, tables,
					false);
			receiverStep = new SurveyWizardPage(false, STRINGS[20], STRINGS[23], settings, tables,
					false);
			selectionStep = new EchoSelectionStep(settings, tables);

			this.steps = new ArrayList<WizardStep>();

			if (bSelect) {
				this.steps.add(new WizardStep(selectionStep, STRINGS[24], STRINGS[15]));
			}
			this.steps.add(new WizardStep(optionsStep, STRINGS[26], STRINGS[11]));
			this.steps.add(new WizardStep(counts, STRINGS[9], STRINGS[7]));
			this.steps.add(new WizardStep(shotStep, STRINGS[3], STRINGS[21]));
			this.steps.add(
					new WizardStep(receiverStep, STRINGS[18], STRINGS[10]));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Returns false when the dialog is cancelled, when it is accepted with no survey set, or when
	 * an exception escapes; once a survey is set, every path returns true, even after an import
	 * failure.
	 */
	public boolean run() {
		String[] saReturn = EchoConfig.getSharedStrings();
		try {
			wizard = new WizardDialog(steps, STRINGS[28], 800, 700);
			wizard.show();
			if (wizard.accepted) {

				boolean bErrorS = false;
				boolean bErrorR = false;
				Exception exS = null;
				Exception exR = null;
				ImportResults transferS = null;
				ImportResults transferR = null;

				ChoiceList SelectedS = shotStep.getItems();
				ChoiceList SelectedR = receiverStep.getItems();

				Table_Abstract tbS = tables.getShotTable();
				Table_Abstract tbR = tables.getRecTable();

				// Both head tables are fetched with the key found from settings.notes.
				int nKey = tables.getLineKey(settings.notes);
				Table_Abstract tbHeadS = tables.getShotHeadTable(nKey);
				Table_Abstract tbHeadR = tables.getRecHeadTable(nKey);

				if (settings.survey != null) {
					// The survey text passed to both imports is looked up from the page index and
					// the chosen survey.
					String sSurvey = EchosLibrary.findLineText(settings.pageIndex, settings.survey);

					try {

						transferS = EchoImporter.importChoices(tbS, tbHeadS, SelectedS, settings.description,
								sSurvey, settings.title);
					} catch (Exception e) {
						bErrorS = true;
						exS = e;
						ExceptionMonitor.add(e);
					}

					try {

						// The receiver import runs only if the shot import succeeded, so at most
						// one error dialog is shown.
						if (!bErrorS)
							transferR = EchoImporter.importChoices(tbR, tbHeadR, SelectedR, settings.description,
									sSurvey, settings.title);
					} catch (Exception e) {
						bErrorR = true;
						exR = e;
						ExceptionMonitor.add(e);
					}

					// The summary lists the shot counts (total, matched, added, skipped) followed
					// by the same four receiver counts.
					if (!bErrorS && !bErrorR) {

						StringBuilder sMessage = new StringBuilder();
						sMessage.append(STRINGS[12]);

						sMessage.append(STRINGS[19] + Integer.toString(transferS.total) + "\n");
						sMessage.append(STRINGS[16] + name + STRINGS[8] + Integer.toString(transferS.matched) + "\n");
						sMessage.append(STRINGS[5] + Integer.toString(transferS.added) + "\n");
						sMessage.append(STRINGS[0] + Integer.toString(transferS.skipped) + "\n");

						sMessage.append(STRINGS[27] + Integer.toString(transferR.total) + "\n");
						sMessage.append(STRINGS[1] + name + STRINGS[4] + Integer.toString(transferR.matched) + "\n");
						sMessage.append(STRINGS[22] + Integer.toString(transferR.added) + "\n");
						sMessage.append(STRINGS[6] + Integer.toString(transferR.skipped) + "\n");

						JOptionPane.showMessageDialog(null, sMessage.toString());

						if (saReturn != null)
							return true;
					}
					if (bErrorS) {
						StringBuilder sMessage = new StringBuilder();

						sMessage.append(STRINGS[17]);
						sMessage.append(exS.getMessage());

						JOptionPane.showMessageDialog(null, sMessage.toString());
						if (saReturn != null)
							return true;
					}

					if (bErrorR) {

						StringBuilder sMessage = new StringBuilder();

						sMessage.append(STRINGS[13]);
						sMessage.append(exR.getMessage());

						JOptionPane.showMessageDialog(null, sMessage.toString());

					}

					return true;

				}
				// Reached when the dialog is accepted but no survey is set; the catch below
				// records it and run returns false.
				throw new Exception(STRINGS[25]);
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}

}
