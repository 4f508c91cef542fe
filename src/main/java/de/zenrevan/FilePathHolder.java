package de.zenrevan;

import java.io.File;

/**
 * A null path or file falls back to SdkApplication.getStorageDirectory(), and reads resolve a still-null
 * file lazily the same way.
 */
public final class FilePathHolder extends Processor
{
	public java.io.File file;

	public FilePathHolder(final java.io.File filePath)
	{
		this.file=filePath;
	}

	@Override
	public String describe()
	{
		ensureFile();
		return file.getAbsolutePath();
	}

	@Override
	public void handle(final String path)
	{
		this.file=path == null?SdkApplication.getStorageDirectory():new File(path);
	}

	public void setFile(final java.io.File file)
	{
		this.file=file == null?SdkApplication.getStorageDirectory():file;
	}

	public final void ensureFile()
	{
		if(this.file == null)
			this.file=SdkApplication.getStorageDirectory();
	}

	public java.io.File getFile()
	{
		ensureFile();
		return file;
	}

	@Override
	public String toString()
	{
		return describe();
	}
}
