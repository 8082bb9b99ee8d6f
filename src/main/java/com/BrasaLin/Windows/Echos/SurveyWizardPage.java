/*
 * A wizard step that wraps a ChoiceFormPanel and keeps it in step with two choice lists in the
 * shared EchoConfig, primaryQueue and secondaryQueue. The mode string, compared with decoded
 * constants, picks which queue refresh loads into the form and which queue applySettings writes
 * back. refresh reloads the form's selection only when the description, line text or title differ
 * from the values cached in the last* fields; it then shows the notes and the chosen queue.
 * applySettings first mirrors a lone primary item onto a lone secondary item, then stores the
 * form's list. isComplete hands validation to the form.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.ChoiceItem;
import com.BrasaLin.Echos.ChoiceList;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Wizard page that shows a choice list of the echo configuration and copies the edits back into it.
 */

public class SurveyWizardPage extends LinearLayoutWidget implements WizardStep, ActionListener, GenericObjectListener.Listener
	{
		/**
		 * These three fields cache the description, line text and title from the last reload, and
		 * they start empty.
		 */
		ChoiceFormPanel form;
		EchoConfig model;
		String lastSourceName = "";
		String lastTargetName = "";
		String lastFlag = "";
		String mode;
		
		
		/**
		 * Every argument except the mode and model is used only by the ChoiceFormPanel.
		 */
		public SurveyWizardPage(boolean includeWeight, String heading, String mode, EchoConfig model, EchoTableSource owner, boolean includeDefaultTarget)
			{
				super(LinearLayoutWidget.Direction.Vertical, 3, null);
				try
					{
						this.mode = mode;
						this.model = model;
						form = new ChoiceFormPanel(includeWeight ,heading ,mode ,model ,owner ,includeDefaultTarget);
						addComponent(form ,0);
					}
				catch (Exception Ex)
					{
						ExceptionMonitor.add(Ex);
					}
			}
		public ChoiceList getItems()
			{
				return form.getChoiceList();
			}
		@Override
		public void applySettings()
			{
				try
					{
						// The copy needs exactly one item in each queue. The target keeps its own
						// value but takes the source's label, active state and weight. This runs
						// before either queue is replaced, so it uses the lists as they were
						// before the edit.
						if (model.primaryQueue.getItems().size() == 1 && model.secondaryQueue.getItems().size() == 1)
							{ // when both queues hold a single item,
								// copy the source item's label, state and weight onto the target item
								ChoiceItem sourceItem = model.primaryQueue.getItems().get(0);
								ChoiceItem targetItem = model.secondaryQueue.getItems().get(0);
								String value = targetItem.getValue();
								String label = sourceItem.getLabel();
								boolean active = sourceItem.isActive();
								float weight = sourceItem.getWeight();
								targetItem.setValueAndLabel(value ,label);
								targetItem.setActive(active);
								targetItem.setWeight(weight);
							}
						if (mode.equals(strings[1]))
						{
						// The queue is replaced by the form's list object itself; its items are
						// not copied one by one.
						model.primaryQueue = form.getChoiceList();
						if (model.primaryQueue.getItems().size() == 1)
							{// store the form's flag and weight on the single item
								ChoiceItem sourceItem = model.primaryQueue.getItems().get(0);
								sourceItem.setActive(form.getFlag());
								sourceItem.setWeight(form.getWeight());
							}
						}
						if (mode.equals(strings[0]))
						{
							model.secondaryQueue = form.getChoiceList();
							if (model.secondaryQueue.getItems().size() == 1)
								{// store the form's flag and weight on the single item
									ChoiceItem sourceItem = model.secondaryQueue.getItems().get(0);
									sourceItem.setActive(form.getFlag());
									sourceItem.setWeight(form.getWeight());
								}
						}
					}
				catch (Exception Ex)
					{
						ExceptionMonitor.add(Ex);
					}
			}
		
		@Override
		public void refresh()
			{
				try
					{
					// The line text is looked up by pageIndex, which the credentials step sets to
					// -1 on success.
					String description = EchosLibrary.findLineText(model.pageIndex ,model.survey);
					boolean needsRefresh;
					// A reload is needed when any one of the description, line text or title
					// differs from its cached value; all three must match to skip it.
					needsRefresh = ! (model.description.equals(lastSourceName) && description.equals(lastTargetName) && model.title
							.equals(lastFlag));
					if (needsRefresh)
						{ // reload the selection only when the description, line text or title changed
							form.setSelection(model.description ,description ,model.title);
							lastSourceName = model.description;
							lastTargetName = description;
							lastFlag = model.title;
						}
					// Notes are pushed to the form on every refresh, whether or not the selection
					// was reloaded.
					form.setNotes(model.notes);
					if (mode.equals(strings[2]))
						{
							form.setChoiceList(model.primaryQueue);
							if (model.primaryQueue.getItems().size() == 1)
								{
									ChoiceItem sourceItem = model.primaryQueue.getItems().get(0);
									form.setFlag(sourceItem.isActive());
									form.setWeight(sourceItem.getWeight());
								}
						}
					if (mode.equals(strings[3]))
					{
						// Unlike applySettings, this copy also carries the source item's extra
						// value over to the target.
						if (model.primaryQueue.getItems().size() == 1 && model.secondaryQueue.getItems().size() == 1)
							{ // copy the source item's label, state, weight and extra onto the target item
								ChoiceItem sourceItem = model.primaryQueue.getItems().get(0);
								ChoiceItem targetItem = model.secondaryQueue.getItems().get(0);
								String value = targetItem.getValue();
								String label = sourceItem.getLabel();
								boolean active = sourceItem.isActive();
								float weight = sourceItem.getWeight();
								targetItem.setValueAndLabel(value ,label);
								targetItem.setActive(active);
								targetItem.setWeight(weight);
								targetItem.setExtra(sourceItem.getExtra());
							}
						// The secondary queue is shown only after the mirror step, so a lone
						// target item already carries the source's values.
						form.setChoiceList(model.secondaryQueue);
						if (model.secondaryQueue.getItems().size() == 1)
							{// show the single item's flag and weight
								ChoiceItem sourceItem = model.secondaryQueue.getItems().get(0);
								form.setFlag(sourceItem.isActive());
								form.setWeight(sourceItem.getWeight());
							}
					}
					
					}
				catch (Exception Ex)
					{
						ExceptionMonitor.add(Ex);
					}
				
			}
		
		@Override
		public boolean isComplete()
			{
				try
					{
						// The result depends only on the form's own validation.
						return form.validateInput();
					}
				catch (Exception Ex)
					{
						ExceptionMonitor.add(Ex);
						{
							return true;
						}
					}
			}
		
		@Override
		public void actionPerformed(ActionEvent evt)
			{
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
		 * Four texts decoded once at class load; applySettings compares the mode with strings[0]
		 * and strings[1], and refresh compares it with strings[2] and strings[3].
		 */
		private static final String[] strings = decodeStrings();
		
		// the texts are kept in two encoded blocks, each decoded with its own key
		private static String[] decodeStrings()
			{
				String[] decoded = new String[4];
				// decodeBlock returns the next free index, so a first block of two chunks returns
				// 2 and the second block starts filling at decoded[2].
				int count = decodeBlock(decoded ,0 ,"" ,7 ,80);
				decodeBlock(decoded ,count ,"" ,4 ,31);
				return decoded;
			}
		
		// each block is a chunk of the given first length, followed by chunks that are each preceded by their length
		private static int decodeBlock(String[] target, int index, String block, int firstLength, int key)
			{
				int position = 0;
				int length = firstLength;
				while (true)
					{
						// The first chunk has firstLength chars, and each chunk is clipped at the
						// end of the block.
						char[] chars = block.substring(position ,Math.min(position + length, block.length())).toCharArray();
						for (int pos = 0; pos < chars.length; pos++)
							{
								int mask;
								switch (pos % 7)
									{
										case 0:
											mask = 39;
											break;
										case 1:
											mask = 106;
											break;
										case 2:
											mask = 70;
											break;
										case 3:
											mask = 48;
											break;
										case 4:
											mask = 127;
											break;
										case 5:
											mask = 103;
											break;
										default:
											mask = 13;
											break;
									}
								// Each char is XORed with key ^ mask; with key 80 at pos 0 the
								// mask is 39, giving 80 ^ 39 = 119.
								chars[pos] = (char) (chars[pos] ^ (key ^ mask));
							}
						target[index++] = new String(chars).intern();
						position += length;
						if (position >= block.length())
							{
								return index;
							}
						// The char after a chunk gives the next chunk's length and is skipped
						// before that chunk is read.
						length = block.charAt(position);
						position++;
					}
			}
	}
