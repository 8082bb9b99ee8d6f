/*
 * A wizard step with one labelled text field and a red error label, laid out in a grid. The field
 * starts out holding the heading, which is also set as its name. isComplete rejects an empty entry
 * with an error text. Otherwise it stores the entry in the shared EchoConfig's notes, prefixed
 * with a decoded constant when the mode matches another one. The remaining WizardStep and listener
 * methods do nothing.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class TextInputPanel extends LinearLayoutWidget implements WizardStep, ActionListener, GenericObjectListener.Listener,
		ItemListener
	{
		JLabel label;
		JTextField inputField = new JTextField();
		EchoConfig state;
		EchoTableSource owner;
		JLabel errorLabel;
		String mode;
		public TextInputPanel(String mode, EchoConfig state, EchoTableSource owner, String heading)
			{
				super(LinearLayoutWidget.Direction.Vertical, 3, null);
				// The label and error label get their texts before the try block, so these two
				// fields are set even if the rest of construction throws.
				label = new JLabel(strings[2]);
				errorLabel = new JLabel(strings[4]);
				try
					{
						this.mode = mode;
						this.owner = owner;
						this.state = state;
						// The components go at grid positions (0,0), (0,1) and (2,0) of a grid
						// built by the inherited helper.
						GridLayoutWidget gridLayout = createGridLayoutWidget(0, "", 10);
						Dimension dim = new Dimension();
						// A size of 200 by 40 is set as both the minimum and the maximum for the
						// label and the field, which fixes their size under layouts that honor
						// these bounds.
						dim.height = 40;
						dim.width = 200;
						inputField.setName(heading);
						label.setMaximumSize(dim);
						inputField.setMaximumSize(dim);
						label.setMinimumSize(dim);
						inputField.setMinimumSize(dim);
						errorLabel.setForeground(Color.red);
						inputField.setText(heading);
						gridLayout.addComponent(label ,0 ,0);
						gridLayout.addComponent(inputField ,0 ,1);
						gridLayout.addComponent(errorLabel ,2 ,0);
					}
				catch (Exception Ex)
					{
						ExceptionMonitor.add(Ex);
					}
			}
		@Override
		public void applySettings()
			{
			}
		@Override
		public void refresh()
			{
			}
		
		@Override
		public void itemStateChanged(ItemEvent evt)
			{
			}

		@Override
		public void actionPerformed(ActionEvent evt)
			{
			}
		@Override
		public boolean isComplete()
			{
				try
					{
						String answer = inputField.getText();
						String modifiedAnswer;
						// A length below 1 means the field is empty; strings[0] is then shown and
						// nothing is written to the config.
						if (answer.length() < 1)
							{
								errorLabel.setText(strings[0]);
								return false;
							}
						else
							{
								modifiedAnswer = answer;
								if (mode.equals(strings[1]))
											{
												// For this one mode the stored notes carry
												// strings[3] in front of the typed text; every other
												// mode stores the text unchanged.
												modifiedAnswer = strings[3] + answer;
											}
								state.notes = modifiedAnswer;
								// The error text is cleared only after a valid entry has been
								// stored.
								errorLabel.setText("");
								return true;
							}
					}
				catch (Exception Ex)
					{
						ExceptionMonitor.add(Ex);
						// An exception is logged and the step reports itself incomplete.
						return false;
					}
			}
		
		public void handleGenericObjectListener(Object objGenericEvent, Object objMutuallyExclusive)
		{
		}
		
		@Override
		public void reset()
			{
			}
		
		@Override
		public GenericObjectListener getListener()
		{
			return null;
		}
		
		/**
		 * This returns true whatever the field holds; it is separate from the isComplete check.
		 */
		public boolean alwaysComplete()
		{
			return true;
		}

		/**
		 * Five texts decoded once at class load: strings[2] and strings[4] are the starting label
		 * and error texts, strings[0] the empty-input error, and strings[1] and strings[3] the
		 * mode and prefix.
		 */
		private static final String[] strings = decodeStrings();
		
		// the texts are kept in two encoded blocks, each decoded with its own key
		private static String[] decodeStrings()
		{
			String[] decoded = new String[5];
			// The first block starts with a 21-char chunk and uses key 90. The second continues at
			// the returned index, with a 9-char first chunk and key 110.
			int count = decodeBlock(decoded ,0 ,"" ,21 ,90);
			decodeBlock(decoded ,count ,"" ,9 ,110);
			return decoded;
		}
		
		// each block is a chunk of the given first length, followed by chunks that are each preceded by their length
		private static int decodeBlock(String[] target, int index, String block, int firstLength, int key)
		{
			int position = 0;
			int length = firstLength;
			while (true)
				{
					char[] chars = block.substring(position ,Math.min(position + length, block.length())).toCharArray();
					for (int pos = 0; pos < chars.length; pos++)
						{
							int mask;
							switch (pos % 7)
								{
									case 0:
										mask = 27;
										break;
									case 1:
										mask = 41;
										break;
									case 2:
										mask = 111;
										break;
									case 3:
										mask = 77;
										break;
									case 4:
										mask = 2;
										break;
									case 5:
										mask = 69;
										break;
									default:
										mask = 29;
										break;
								}
							// Each char is XORed with key ^ mask; with key 90 at pos 0 the mask is
							// 27, giving 90 ^ 27 = 65.
							chars[pos] = (char) (chars[pos] ^ (key ^ mask));
						}
					target[index++] = new String(chars).intern();
					position += length;
					if (position >= block.length())
						{
							return index;
						}
					// The char after a chunk sets the next chunk's length, and decoding ends once
					// position reaches the end of the block.
					length = block.charAt(position);
					position++;
				}
		}
	}
