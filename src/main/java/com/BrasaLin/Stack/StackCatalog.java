package com.BrasaLin.Stack;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;

// The project's named stacks; each is kept as a file of the project directory listing its stack files.
public class StackCatalog
{
	public enum Change {Modified}

	public interface Listener
	{
		void onStackChanged(String name, Change change);
	}

	protected LinkedHashMap<String, LayerStack> stacks = new LinkedHashMap<>();
	protected ArrayList<Listener> listeners = new ArrayList<>();
	protected String current = "";

	public ArrayList<String> getNames() {return new ArrayList<>(stacks.keySet());}

	protected File file(String name)
	{
		return new File(RefractionSession.getInstance().projectPath(), name);
	}

	// the stack last asked for: the stack window asks for its chosen one ("" when none) at each use
	public LayerStack getCurrent() {return getStack(current);}

	public LayerStack getStack(String name)
	{
		current = name;
		LayerStack stack = stacks.get(name);
		if (stack != null)
			return stack;
		stack = new LayerStack();
		stacks.put(name, stack);
		try
		{
			if (file(name).isFile())
				for (String line : Files.readAllLines(file(name).toPath()))
					if (!line.trim().isEmpty())
						stack.addFile(line.trim());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return stack;
	}

	public void save(String name)
	{
		LayerStack stack = getStack(name);
		try (PrintWriter out = new PrintWriter(file(name)))
		{
			for (String f : stack.getFiles())
				out.println(f);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}

	public void notifyChanged(String name)
	{
		for (Listener l : listeners)
			l.onStackChanged(name, Change.Modified);
	}
}
