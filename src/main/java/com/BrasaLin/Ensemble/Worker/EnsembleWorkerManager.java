/*
 * Builds, once per class loader through the synchronized getInstance, a list holding one instance
 * of each public, concrete EnsembleWorker_Base subclass whose class file lies under this package's
 * path. It then answers which categories and workers a sequence may offer. The constructor lists
 * class files either by walking a folder tree or by reading jar entries, then loads each class by
 * name and calls its no-argument constructor.
 */
package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarFile;

// The workers a sequence can be given: one of each worker class of this package and its sub-packages, found
// where this class was loaded from (a folder or a jar), grouped by their category.
public class EnsembleWorkerManager
{
	protected static EnsembleWorkerManager instance;
	protected ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();

	public static synchronized EnsembleWorkerManager getInstance()
	{
		if (instance == null)
			instance = new EnsembleWorkerManager();
		return instance;
	}

	protected EnsembleWorkerManager()
	{
		String folder = EnsembleWorkerManager.class.getPackage().getName().replace('.', '/');
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			// The code source location decides how classes are found: a directory is walked by
			// collect, and anything else is opened as a jar. A failure here is reported and leaves
			// names empty, so no workers are listed.
			File location = new File(EnsembleWorkerManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (location.isDirectory())
				collect(new File(location, folder), folder, names);
			else
				try (JarFile jar = new JarFile(location))
				{
					for (Enumeration<java.util.jar.JarEntry> e = jar.entries(); e.hasMoreElements();)
					{
						String name = e.nextElement().getName();
						// Jar entry names use '/' separators like folder, and the prefix test also
						// takes entries in sub-packages.
						if (name.startsWith(folder) && name.endsWith(".class"))
							names.add(name);
					}
				}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		for (String name : names)
		{
			// Nested and anonymous classes, whose file names contain '$', are skipped.
			if (name.contains("$"))
				continue;
			try
			{
				// Dropping the 6-character ".class" suffix and turning '/' into '.' gives the
				// class name, e.g. com/BrasaLin/Ensemble/Worker/X.class becomes
				// com.BrasaLin.Ensemble.Worker.X. A class that fails to load or construct is
				// reported, and the rest still load.
				Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'));
				if (EnsembleWorker_Base.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers()) && Modifier.isPublic(c.getModifiers()))
					workers.add((EnsembleWorker_Base) c.getConstructor().newInstance());
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}

	protected void collect(File dir, String path, ArrayList<String> names)
	{
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].isDirectory())
				collect(files[i], path + "/" + files[i].getName(), names);
			else if (files[i].getName().endsWith(".class"))
				names.add(path + "/" + files[i].getName());
	}

	// an interactive sequence takes no source workers; hidden workers are offered only with showAll
	protected boolean offered(EnsembleWorker_Base worker, boolean showAll, EnsembleWorker_Sequence.SequenceType type)
	{
		return (showAll || !worker.hidden) && (type != EnsembleWorker_Sequence.SequenceType.Interactive || !worker.isSource);
	}

	public ArrayList<String> getGroups(boolean showAll, EnsembleWorker_Sequence.SequenceType type)
	{
		ArrayList<String> groups = new ArrayList<String>();
		// Categories keep the order in which their first offered worker appears, and duplicates
		// are dropped.
		for (EnsembleWorker_Base worker : workers)
			if (offered(worker, showAll, type) && !groups.contains(worker.category))
				groups.add(worker.category);
		return groups;
	}

	public ArrayList<EnsembleWorker_Base> getWorkers(String group)
	{
		ArrayList<EnsembleWorker_Base> list = new ArrayList<EnsembleWorker_Base>();
		for (EnsembleWorker_Base worker : workers)
			if (group == null ? worker.category == null : group.equals(worker.category))
				list.add(worker);
		return list;
	}
}
