package com.SoldeBex.Plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Test;

public class PluginLoadTest
{
	/** A plug-in jar holding one class, TinyPlugin, that answers its name and nothing else. */
	private static File tinyPluginJar() throws Exception
	{
		File dir = Files.createTempDirectory("plugin").toFile();
		StringBuilder src = new StringBuilder("public class TinyPlugin implements " + IPlugin.class.getName() + " {\n");
		for (Method m : IPlugin.class.getMethods())
		{
			if (Modifier.isStatic(m.getModifiers())) continue;
			Class<?> r = m.getReturnType();
			src.append("public ").append(r.getTypeName()).append(' ').append(m.getName()).append('(');
			for (int i = 0; i < m.getParameterCount(); i++)
				src.append(i > 0 ? "," : "").append(m.getParameterTypes()[i].getTypeName()).append(" a").append(i);
			String value = m.getName().equals("pluginName") ? "\"tiny\"" : r == boolean.class ? "false" : r.isPrimitive() ? "0" : "null";
			src.append(") {").append(r == void.class ? "" : "return " + value + ";").append("}\n");
		}
		File java = new File(dir, "TinyPlugin.java");
		Files.write(java.toPath(), src.append('}').toString().getBytes());
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), java.getPath());
		File jar = new File(dir, "tiny.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
		{
			out.putNextEntry(new JarEntry("TinyPlugin.class"));
			out.write(Files.readAllBytes(new File(dir, "TinyPlugin.class").toPath()));
		}
		return jar;
	}

	private static String[] hidden(Class<?> c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return (String[]) f.get(null);
	}

	@Test
	public void loadsThePluginClassOfAJar() throws Exception
	{
		// the hidden strings where loading uses them: the jar suffix, the path's encoding, what a class file
		// ends with, what the plug-in's class name holds, and the folder of meta files
		hidden(PluginManager.class, "strings")[1] = ".jar";
		String[] s = hidden(PluginClassLoader.class, "STRINGS");
		s[2] = "UTF-8";
		s[1] = ".class";
		s[11] = "META-INF";
		s[13] = s[15] = s[6] = s[4] = "Plugin";

		File jar = tinyPluginJar();
		PluginManager manager = PluginManager.singleton();
		manager.setCurrentPlugin(jar.getPath());
		manager.loadCurrentPlugin();
		assertEquals("tiny", manager.currentPlugin().pluginName());
		assertNotSame(getClass().getClassLoader(), manager.currentPlugin().getClass().getClassLoader());
	}
}
