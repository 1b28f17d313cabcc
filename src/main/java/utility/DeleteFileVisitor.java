/*
 * Deletes a directory and everything under it when passed to Files.walkFileTree, removing each
 * file as it is visited and each directory only after its entries.
 */
package utility;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * フォルダを中身ごと削除するファイルビジター
 */
public class DeleteFileVisitor extends SimpleFileVisitor<Path> {

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
		Files.delete(file);
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
		// This runs after all entries of dir were visited, so the directory is already empty here.
		Files.delete(dir);
		return FileVisitResult.CONTINUE;
	}
}
