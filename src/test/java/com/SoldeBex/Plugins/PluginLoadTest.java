/*
 * Builds a one-class plug-in jar at run time and loads it through the plug-in manager singleton.
 * It first fills the string tables that loading reads and registers the singleton's instance field
 * with the KeptState rule. It then checks the plug-in's name and that its class came from a class
 * loader other than the test's.
 */
package com.SoldeBex.Plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.BrasaLin.KeptState;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;

public class PluginLoadTest
{
	/** A plug-in jar holding one class, Tinys4, that answers its name and nothing else. */
	private static File tinyPluginJar() throws Exception
	{
		File dir = Files.createTempDirectory("plugin").toFile();
		StringBuilder src = new StringBuilder("public class Tinys4 implements " + IPlugin.class.getName() + " {\n");
		for (Method m : IPlugin.class.getMethods())
		{
			// A class does not implement static interface methods, so they get no method in the
			// source.
			if (Modifier.isStatic(m.getModifiers())) continue;
			Class<?> r = m.getReturnType();
			src.append("public ").append(r.getTypeName()).append(' ').append(m.getName()).append('(');
			for (int i = 0; i < m.getParameterCount(); i++)
				src.append(i > 0 ? "," : "").append(m.getParameterTypes()[i].getTypeName()).append(" a").append(i);
			// pluginName answers "tiny", and every other method returns false, 0 or null by its
			// return type, which is just enough for the source to compile.
			String value = m.getName().equals("pluginName") ? "\"tiny\"" : r == boolean.class ? "false" : r.isPrimitive() ? "0" : "null";
			src.append(") {").append(r == void.class ? "" : "return " + value + ";").append("}\n");
		}
		File java = new File(dir, "Tinys4.java");
		Files.write(java.toPath(), src.append('}').toString().getBytes());
		// With no -d option the compiler writes Tinys4.class beside the source, where it is read
		// back below, and the test class path lets it resolve IPlugin.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), java.getPath());
		File jar = new File(dir, "tiny.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
		{
			// The class is in the default package, so its entry sits at the jar's root.
			out.putNextEntry(new JarEntry("Tinys4.class"));
			out.write(Files.readAllBytes(new File(dir, "Tinys4.class").toPath()));
		}
		return jar;
	}

	@Rule
	public KeptState kept = new KeptState();

	@Test
	public void loadsThePluginClassOfAJar() throws Exception
	{
		// the hidden strings where loading uses them: the jar suffix, the path's encoding, what a class file
		// ends with, what the plug-in's class name holds (s4), and the folder of meta files (s11)
		kept.table(PluginManager.class, "strings")[1] = ".jar";
		String[] s = kept.table(PluginClassLoader.class, "STRINGS");
		s[2] = "UTF-8";
		s[1] = ".class";
		s[11] = "s11";
		s[13] = s[15] = s[6] = s[4] = "s4";
		kept.keep(PluginManager.class, "instance");

		File jar = tinyPluginJar();
		PluginManager manager = PluginManager.singleton();
		manager.setCurrentPlugin(jar.getPath());
		manager.loadCurrentPlugin();
		assertEquals("tiny", manager.currentPlugin().pluginName());
		assertNotSame(getClass().getClassLoader(), manager.currentPlugin().getClass().getClassLoader());
	}
}
