/*
 * Builds a GeometryWindow over a fresh session that holds one primary conflict for shot 101, then
 * checks the conflict tree in the window's second tab. The window's hidden strings are replaced by
 * placeholders and label formats, so the tree's node texts can be matched exactly. The shared
 * session instance is swapped in for the test and put back in a finally block.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.JDBC.ConflictTabbedPane;
import com.SoldeBex.Geometry.TableParserConflict;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

public class GeometryWindowTest
{
	@Rule
	public KeptState kept = new KeptState();

	/**
	 * Searches depth-first for the first JTree in a component's subtree and returns null when
	 * there is none.
	 */
	private static JTree tree(Component c)
	{
		if (c instanceof JTree) return (JTree) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (tree(child) != null) return tree(child);
		return null;
	}

	@Test
	public void theShotTableWindowListsTheShotsWhoseTracesDisagree() throws Exception
	{
		// The window is shown on screen, so the test is skipped where there is no display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// the hidden names: the window's table is the shot table; the conflict and column label formats
		kept.table(GeometryWindow.class, "strings")[3] = "s3";
		String[] texts = kept.table(ConflictTabbedPane.class, "texts");
		texts[9] = texts[0] = "s3";
		texts[5] = "%d conflicts";
		texts[8] = "shot %d: %d traces, %d columns, %d matching";
		texts[4] = "%s %.2f";

		RefractionSession open = RefractionSession.getInstance();
		RefractionSession session = new RefractionSession(Files.createTempDirectory("geometry").toString(), false);
		RefractionSession.setInstance(session);
		try
		{
			// Shot 101 gets two trace entries: the first lists ELEV as a disagreeing column and
			// the second lists none. The label therefore counts 2 traces, and ELEV's 0.50 matches
			// its one-in-two share.
			TableParserConflict conflict = new TableParserConflict(101);
			conflict.add(new ArrayList<String>(Arrays.asList("ELEV")));
			conflict.add(new ArrayList<String>());
			session.getPrimaryConflicts().put(conflict, 101);

			GeometryWindow window = new GeometryWindow();
			// The conflict tree sits in the tab at index 1, so its root has one child per
			// conflicting shot.
			assertEquals(4, window.getTabCount());
			TreeNode root = (TreeNode) tree(window.getComponentAt(1)).getModel().getRoot();
			assertEquals(1, root.getChildCount());
			assertEquals("shot 101: 2 traces, 1 columns, 1 matching", root.getChildAt(0).toString());
			assertEquals("ELEV 0.50", root.getChildAt(0).getChildAt(0).toString());
		}
		finally
		{
			// Runs even when an assertion fails, so later tests see the original session.
			RefractionSession.setInstance(open);
		}
	}
}
