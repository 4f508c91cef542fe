/*
 * Process-wide registry of named configuration stores. Each store lists Setting entries that it
 * loads from and saves to a private SharedPreferences file named "Cnf_" plus its key, and it
 * notifies ConfigListener objects on request. Creating a store first removes any registered store
 * with the same key and the same class, and throws if the key belongs to a store of another class,
 * so each key maps to at most one registered store.
 */
package de.zenrevan;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ConfigStore
{

	/**
	 * registry and registryKeys are changed only while holding the registry lock, and each key in
	 * the set belongs to one store in the list.
	 */
	public static final List registry;
	public static final Set registryKeys;
	public final String key;
	public final int index;
	public final ObjectList entries;
	public final ObjectList listeners;
	public final SharedPreferences prefs;
	public final Key configKey;

	public interface Key
	{

		public String getGroup();

		String name();

	}

	public ConfigStore(Key configKey)
	{
		this(defaultKey(configKey), configKey);

	}

	/**
	 * The result is the simple class name followed by name(). Example: class a.b.Keys with name X
	 * gives "KeysX". If the name has no dot, or its only dot is at position 0, the full name is
	 * used.
	 */
	public static String defaultKey(Key keyObject)
	{
		String result;
		String className = keyObject.getClass().getName();
		int dot = className.lastIndexOf(46);
		if (dot <= 0)
		{
			result = className + keyObject.name();

		}
		else
		{
			result = className.substring(dot + 1) + keyObject.name();
		}

		return result;

	}

	/**
	 * removeExisting has to run before this store is added, so the only match it can find is an
	 * earlier store. prefs stays null when no application is available, and every load and save
	 * then does nothing.
	 */
	public ConfigStore(String key, Key configKey)
	{
		super();
		this.listeners = ObjectList.create(de.zenrevan.ConfigStore.ConfigListener.class);
		this.entries = ObjectList.create(de.zenrevan.Setting.class);
		this.key = key;
		removeExisting();
		this.configKey = configKey;
		this.index = -1;
		if (DeviceServices.getApplication() == null) this.prefs = null;
		else this.prefs = DeviceServices.getApplication().getSharedPreferences(("Cnf_" + key), 0);
		final List lock = registry;

		synchronized(lock)
		{
			registry.add(this);
			registryKeys.add(key);

		}

	}

	/**
	 * Entries are appended in call order with no duplicate check, and the same setting is returned
	 * so calls can be chained.
	 */
	public Setting addEntry(Setting setting, Processor processor)
	{
		entries.add(setting);

		return setting;

	}

	/**
	 * Entries are matched by reference equality on getValue(); the first match is returned, or
	 * null if there is none.
	 */
	public final Setting findEntry(Processor processor)
	{
		for (Object entry : entries)
		{

			if (((de.zenrevan.Setting) entry).getValue() == processor) return (de.zenrevan.Setting) entry;

		}

		return null;
	}

	public final void removeExisting()
	{
		synchronized (registry)
		{
		// The key set gives a quick exit. When the key is present, the list scan below finds its
		// store, because both collections change together.
		if (!registryKeys.contains(this.key)) return;

		ConfigStore existing = null;

		for (Object entry : registry)
		{
			if (((ConfigStore) entry).key.equals(this.key))
			{
				existing = (ConfigStore) entry;
				break;

			}

		}

		// A store of the same class is replaced silently, while one of another class with the same
		// key is an error.
		if (!existing.getClass().getName().equals(this.getClass().getName()))
		{
			String message = String.format("Config object with key \'%s\' exists!", this.key);

			throw new AssertionError(message);

		}

		registry.remove(existing);
		registryKeys.remove(this.key);
		}

	}

	public final void addListener(ConfigListener listener)
	{
		// A listener that is already registered is not added again.
		if (this.listeners.indexOf(listener) < 0)
		{
			this.listeners.add(listener);
		}
	}

	public void loadFromPrefs()
	{
		if (this.prefs != null)
		{
			for (Object entry : this.entries)
			{
				((de.zenrevan.Setting) entry).load(this.prefs);
			}
		}
	}

	/**
	 * The clear is committed on its own first, so keys that no entry writes again are removed;
	 * each setting then writes through the same editor, and a final commit stores the writes.
	 */
	public void saveToPrefs()
	{
		if (this.prefs != null)
		{
			SharedPreferences.Editor editor = this.prefs.edit();
			editor.clear();
			editor.commit();
			for (Object entry : this.entries)
			{
				((de.zenrevan.Setting) entry).save(editor);
			}
			editor.commit();
		}
	}

	public final ObjectList getEntries()
	{
		return this.entries;
	}

	/**
	 * Listeners run synchronously, in the order they were added, on the calling thread.
	 */
	public final void notifyListeners()
	{
		for (Object listener : this.listeners)
		{
			((ConfigListener) listener).onChanged();
		}
	}

	public abstract static class ConfigListener
	{

		public abstract void onChanged();

	}

	static
	{
		registry = new ArrayList();
		registryKeys = new HashSet();
	}
}
