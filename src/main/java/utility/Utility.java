/*
 * Static helpers used across the program. They build workspace paths for series, title and
 * scenario directories, map a data file's extension to the subfolder it lives in and test whether
 * that file exists, parse integers leniently and compute the distance between points. The series,
 * title and scenario helpers and each isFilePath overload build their paths through getPath, which
 * joins parts with the platform separator. The first use of the class runs the static block once,
 * and that block replaces the global java.util.logging configuration with the embedded properties
 * text.
 */
package utility;

import co.weldebex.fantasia.ResourceManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.apache.commons.lang3.RandomStringUtils;

public class Utility {

	/**
	 * Shared logger that setFile writes to. The static block reconfigures LogManager globally, and
	 * that configuration decides which of its messages reach the console.
	 */
	public static final Logger logger = Logger.getLogger("FantasiaLogging");

	// デバッグの場合true
	public static final boolean DEBUG = false;

	/**
	 * UUIDを作成して返す。ダミー引数。
	 * @param temp 消してもいい引数
	 * @return UUIDの文字列
	 */
	public static String getUUID(int temp) {
		// Returns 20 random ASCII letters and digits from RandomStringUtils, not a hyphenated
		// UUID, so callers should treat it only as an opaque identifier string.
		return RandomStringUtils.randomAlphanumeric(20);
	}


	/**
	 * 指定された階層数のPathを作る.
	 *
	 * @param values Path文字列（階層分）
	 * @return Path
	 */
	public static Path getPath(String... values) {
		// Parts are joined with the platform separator between them, never before the first or
		// after the last: ("ws", "s1", "attach") gives ws/s1/attach on Unix. With no parts the
		// string stays empty and Paths.get returns the empty path.
		String path = "";
		for(int i = 0; i < values.length; i++) {
			path += values[i];
			if(i != values.length - 1) {
				path += File.separator;
			}
		}
		return Paths.get(path);
	}

	/**
	 * 指定された階層数のPathを作る.基準ディレクトリに追記する
	 * @param basePath 基準となるディレクトリパス
	 * @param values Path文字列（階層分）
	 * @return Path
	 */
	public static Path getPath(Path basePath , String... values) {

		String pathString = basePath.toString();

		// A separator is added only when at least one part follows, so getPath(base) with no parts
		// gives back base unchanged. Base /ws with ("s1", "title") becomes /ws/s1/title.
		if (values.length > 0) {
			pathString += File.separator;
		}

		for(int i = 0; i < values.length; i++) {
			pathString += values[i];
			if(i != values.length - 1) {
				pathString += File.separator;
			}
		}
		return Paths.get(pathString);
	}



	/**
	 * シリーズディレクトリのPathを取得
	 * @param seriesName シリーズ名
	 * @return パス名
	 */
	public static Path getSeriesPath(String seriesName) {

		// Layout is workspace/series. getTitlePath and getScenarioPath extend it with
		// title/<title> and then scenario/<scenario>, and the isFilePath overloads rely on that
		// same nesting.
		return getPath(ResourceManager.getInstance().getWorkspaceDir(),
    			seriesName);
	}


	/**
	 * タイトルディレクトリのPathを取得
	 * @param seriesName シリーズ名
	 * @param titleName タイトル名
	 * @return パス名
	 */
	public static Path getTitlePath(String seriesName, String titleName) {

		return getPath(ResourceManager.getInstance().getWorkspaceDir(),
    			seriesName, "title", titleName);
	}

	/**
	 * シナリオディレクトリのPathを取得
	 * @param seriesName シリーズ名
	 * @param titleName タイトル名
	 * @param scenarioName シナリオ名
	 * @return パス名
	 */
	public static Path getScenarioPath(String seriesName, String titleName, String scenarioName) {

		return getPath(ResourceManager.getInstance().getWorkspaceDir(),
    			seriesName, "title", titleName, "scenario", scenarioName);
	}


	/**
	 * 製品版かどうかを判別する
	 * @param year 判定値
	 * @return 2以下の場合はtrue
	 */
	public static boolean isProductVersion(int year) {

		// Any value of 2 or less, including zero and negatives, returns true; 3 and above return
		// false.
		if (year > 2) {
			return false;
		}

		return true;
	}

	/**
	 * ファイル名からPathを作成して、ファイルの存在チェックを行う。
	 * （フォルダ名にシリーズ名を含む）
	 * @param seriesName シリーズ名
	 * @param fileName ファイル名
	 * @return ファイルが存在した場合のみtrue
	 */
	public static boolean isFilePath(String seriesName, String fileName) {

		// ファイル名から分類名を取得
		String folderName = Utility.getFolder(fileName);

		// Checks workspace/series/folder/file, with getFolder supplying the subfolder. For
		// example, a.chrm is looked for under character/. fileName must contain a dot, because
		// getFolder needs one.
		if (Files.exists(getPath(ResourceManager.getInstance().getWorkspaceDir(),
				seriesName, folderName))) {
			return true;

		} else {

			return false;
		}
	}

	/**
	 * ファイル名からPathを作成して、ファイルの存在チェックを行う
	 * @param seriesName シリーズ名
	 * @param titleName タイトル名
	 * @param fileName ファイル名
	 * @return ファイルが存在した場合のみtrue
	 */
	public static boolean isFilePath(String seriesName, String titleName, String fileName) {

		// ファイル名から分類名を取得
		String folderName = Utility.getFolder(fileName);

		// Same check one level lower, under title/<title>/, which is where getFolder places plot,
		// episode and flag files.
		if (Files.exists(getPath(ResourceManager.getInstance().getWorkspaceDir(),
				seriesName, "title", titleName, folderName))) {
			return true;

		} else {

			return false;
		}
	}

	/**
	 * ファイル名からPathを作成して、ファイルの存在チェックを行う。
	 * @param seriesName シリーズ名
	 * @param titleName タイトル名
	 * @param scenarioName シナリオ名
	 * @param fileName ファイル名
	 * @return ファイルが存在した場合のみtrue
	 */
	public static boolean isFilePath(String seriesName, String titleName,
			String scenarioName, String fileName) {

		// Null and empty names return false here, before they reach getFolder, which needs a dot
		// in the name and would throw without one.
		if (fileName == null) {
			return false;
		}

		if (fileName.isEmpty()) {
			return false;
		}

		// ファイル名から分類名を取得
		String folderName = Utility.getFolder(fileName);

		//　存在チェック
		if (Files.exists(getPath(ResourceManager.getInstance().getWorkspaceDir(),
				seriesName, "title", titleName, "scenario", scenarioName, folderName))) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * ファイル名から分類フォルダ名を取得する。
	 * @param fileName "xx.yyy"のファイル名
	 * @return フォルダ名
	 */
	private static String getFolder(String fileName) {
		// フォーマットの文字列を取得する。
		int index = fileName.lastIndexOf(".");
		// Takes the text after the last dot: for "a.b.chrm", lastIndexOf gives 3, substring(3) is
		// ".chrm" and substring(1) is "chrm". Without a dot, lastIndexOf returns -1 and
		// substring(-1) throws StringIndexOutOfBoundsException.
		String folderName = fileName.substring(index).substring(1);

		// 対象のフォーマットを検索し、フォルダを取得。該当しなければ原文章をそのまま出す
		switch (folderName) {

			// シリーズ下
		    case "era":
		        // Each case returns the relative pair folder/fileName, which isFilePath appends to
		        // its base path. Folder names do not always equal the extension: epoch files go to
		        // epochs and chrm files to character.
		        return "era" + File.separator + fileName;

		    case "epoch":
		        return "epochs" + File.separator + fileName;

		    case "month":
		        return "month" + File.separator + fileName;

		    case "week":
		        return "week" + File.separator + fileName;

		    case "holi":
		        return "holiday" + File.separator + fileName;

		    case "chrm":
		        return "character" + File.separator + fileName;

		    case "wld":
		        return "world" + File.separator + fileName;

		    case "nti":
		        return "nation" + File.separator + fileName;

		    case "cty":
		        return "city" + File.separator + fileName;

		    case "onz":
		        return "org" + File.separator + fileName;

		    case "plc":
		        return "place" + File.separator + fileName;

		    case "tri":
		        return "tribe" + File.separator + fileName;

		    case "abi":
		        return "ability" + File.separator + fileName;

		    case "gad":
		        return "gadgetry" + File.separator + fileName;

		    case "idg":
		        return "ideology" + File.separator + fileName;

		    case "bte":
		        return "battle" + File.separator + fileName;

		    case "hap":
		        return "happening" + File.separator + fileName;

		    case "fsd":
		        return "foreshadow" + File.separator + fileName;

		    case "note":
		        return "note" + File.separator + fileName;


		    // タイトル下
		    case "mplt":
		        return "mainplot" + File.separator + fileName;

		    case "splt":
		        return "subplot" + File.separator + fileName;

		    case "bplt":
		        return "backplot" + File.separator + fileName;

		    case "eplt":
		        return "enemyplot" + File.separator + fileName;

		    case "epi":
		        return "episode" + File.separator + fileName;

		    case "flg":
		        return "flag" + File.separator + fileName;


		    // シナリオ下
		    case "sen":
		        return "scene" + File.separator + fileName;

		    case "msf":
		        return "mapserif" + File.separator + fileName;

		    case "mns":
		        return "manuscript" + File.separator + fileName;

		    default:
		        return fileName;
		}
	}

	/**
	 * 文字列をIntへ変換する。
	 * 失敗した場合は0を返す。
	 * @param string 文字列
	 * @return Int値
	 */
	public static int parseInt(String string) {
		// Any exception gives 0: null, "", "12a" and out-of-range text such as "3000000000" all
		// give 0, the same result as a real "0".
		int value = 0;
		try {
			value = Integer.parseInt(string);
		} catch (Exception e) {
			value = 0;
		}
		return value;
	}


	/**
	 * Text in java.util.logging properties format, read by the static block below. Properties
	 * loading keeps the last of duplicate keys, so .level ends up INFO.
	 */
	protected final static String LOGGING_PROPERTIES_DATA =
			"handlers=java.util.logging.ConsoleHandler\n" +
			".level=WARNING\n" +
			".level=INFO\n" +
			"java.util.logging.ConsoleHandler.level=INFO\n" +
			"java.util.logging.ConsoleHandler.formatterjava.util.logging.FileHandler.level=INFO\n" +
			"java.util.logging.FileHandler.encoding=UTF-8\n" +
			"java.util.logging.FileHandler.formatterjava.util.logging.FileHandler.pattern = %h/java%u.log=log.MyFormatter";

	/**
	 * コンストラクタ
	 *
	 */
	public Utility() {

	}

	/**
	 * ログ設定をstatic初期化
	 *
	 */
	static {
		// Runs once, when the class is initialized. It reports through its own SampleLogging
		// logger, separate from the shared logger field.
		Logger logger = Logger.getLogger("SampleLogging");
	    InputStream is = null;

	    try {
	        try {
	        	// Streamの生成
	            is = new ByteArrayInputStream(
	            		LOGGING_PROPERTIES_DATA.getBytes("UTF-8"));
	            try {
	            	// 設定の読み込み
	                LogManager.getLogManager().readConfiguration(is);
	                // CONFIG is below the INFO level set by this configuration, so this message is
	                // filtered out by the console handler.
	                logger.config("ログ設定: LogManagerを設定しました。");
	            } catch(IOException e) {
	            	logger.warning("ログ設定: LogManager設定の際に例外が発生しました。:"
	            			+ e.toString());
	            }
	        } catch(UnsupportedEncodingException e) {
	        	logger.severe("ログ設定: UTF-8エンコーディングがサポートされていません。:"
	        			+ e.toString());
	        } finally {
	            if (is != null) {
	                // Closing is in finally so the stream is released whether or not reading
	                // succeeded. The outer catch exists only because close declares IOException.
	                is.close();
	            }
	        }
	    } catch(IOException e) {
	    	logger.warning("ログ設定: ログ設定プロパティファイルのストリームクローズ時に例外が発生しました。:"
	    			+ e.toString());
	    }
	}

	/**
	 * クラスパス上のリソースからReaderを生成する
	 * @param DrawColoringName リソース名
	 */
	public void setFile(String DrawColoringName ) {

		// getResourceAsStream resolves the name relative to this class's package unless it begins
		// with "/". A missing resource yields a null stream, which the InputStreamReader
		// constructor rejects with an exception.
		try {
			// ClassPath配下ファイルから読込の場合
			BufferedReader reader = new BufferedReader(
				new InputStreamReader(
						this.getClass().getResourceAsStream(DrawColoringName), "UTF-8")
						);

		} catch (Exception e) {
			logger.info("エラー:" + e.getMessage());

			// Fallback after the stream route throws: the resource URL's path is opened as a plain
			// file. A failure here is only logged at INFO, and nothing is thrown to the caller.
			try {
			// ClassPath配下ファイルから読込の場合
			// 絶対パスで指定
			File file = new File(this.getClass().getResource(DrawColoringName).getPath());
			// ファイル読み込み
		    FileReader fr = new FileReader(file);

			BufferedReader reader = new BufferedReader(
					fr
					);
			} catch (Exception e2) {

			logger.info("エラー:" + e2.getMessage());

			}
		}
	}

	/**
	 * Returns the directory part of the class path, up to and including its last separator. For
	 * "/opt/app/app.jar" that is "/opt/app/"; when no separator is found the result is "".
	 */
	public static String get_currentpath() {

		String pathString = System.getProperty("java.class.path");
	    String fileSeparator = System.getProperty("file.separator");
	    File file = new File (pathString).getAbsoluteFile();

	    // ファイル名の最後のセパレータまでを抽出
	    int sepPosition = 0;
	    int index;
	    // The body is empty: each pass moves sepPosition to just past the next separator, until
	    // indexOf returns -1.
	    for (; (index = file.getAbsolutePath().indexOf(fileSeparator, sepPosition)) >= 0; sepPosition = index + 1);
		return file.getAbsolutePath().substring(0, sepPosition);

	}

	public static  double getDistance(double x1 , double y1, double x2, double y2) {
	    // Euclidean distance in the plane, for example from (0, 0) to (3, 4) is sqrt(9 + 16) = 5.
	    return Math.sqrt((x2-x1)*(x2-x1) + (y2-y1)*(y2-y1));

	}

}
