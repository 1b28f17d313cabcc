/*
 * Reads, writes, creates and deletes one city XML file through XmlResourceManager. The file path
 * is fixed at construction, either from a bare file name or from a series folder plus a city
 * subfolder. loadData first asks the shared ResourceManager for a model already registered under
 * the path string, and reads the disk only when none is found. loadData and saveData both register
 * the model under that same key when they succeed. Failures are reported through
 * ResourceManager.setError with a title, the path, a message and a hint, and reach the caller as
 * null or false rather than as exceptions.
 */
package co.weldebex.dao.series.city;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

/**
 * 都市データのFileDataAccessObject。
 */
public class CityDAO implements DAO<CityModel> {

	/**
	 * Fixed at construction. Its toString() is also the key under which the model is registered in
	 * ResourceManager, so DAOs built for the same path share one registered model.
	 */
	private Path filePath;
	/**
	 * Used only to build user-facing messages; every file operation goes through filePath instead.
	 */
	private String fileName;

    /**
     * Resolves the file by passing only the name to Utility.getPath, with no series or city
     * folder.
     */
    public CityDAO(String fileName) {
    	this.fileName = fileName;
    	filePath = Utility.getPath(fileName);
    }

    /**
     * Passes the series folder, the fixed segment "city" and the file name to Utility.getPath, so
     * the file sits in the series' city subfolder.
     */
    public CityDAO(String seriesName, String fileName) {
    	this.fileName = fileName;

    	String seriesPath = Utility.getSeriesPath(seriesName).toString();
    	filePath = Utility.getPath(seriesPath, "city", fileName);
    }


    @Override
    public boolean existsFile() {
        return Files.exists(filePath);
    }

    @Override
    public CityModel create() {
    	CityModel model = new CityModel();
    	model.setTextName("\u65b0\u3057\u3044\u30d5\u30a1\u30a4\u30eb");
    	model.setDescription("");
    	return create(model);
    }

    @Override
    public CityModel create(CityModel model) {
        if (!Files.exists(filePath)) {
            try {
            	// Creating the file here lets an AccessDeniedException be caught and reported
            	// separately, before any XML is written.
            	Files.createFile(filePath);
            } catch (AccessDeniedException e) {
            	// フォルダの書き込み権限エラー
            	e.printStackTrace();

        		String  message = fileName + "\u3078\u306e\u30a2\u30af\u30bb\u30b9\u6a29\u9650\u304c\u3042\u308a\u307e\u305b\u3093";
        		ResourceManager.getInstance().setError(
        				"\u30d5\u30a1\u30a4\u30eb\u306e\u751f\u6210\u306b\u5931\u6557", filePath.toString(), message, "\u30d5\u30a9\u30eb\u30c0\u306e\u30a2\u30af\u30bb\u30b9\u6a29\u9650\u3092\u5909\u66f4\u3057\u3066\u304f\u3060\u3055\u3044");
        		return null;
            } catch (IOException e) {
				// Other I/O failures are only printed; unlike the permission case, no error is
				// registered with ResourceManager.
				e.printStackTrace();
				return null;
			}
        }

        // データの保存
    	if (saveData(model)) return model;
    	else return null;
    }

    @Override
    public CityModel loadData() {

    	// モデルが存在するときは読み込みをスキップ
    	CityModel fileModel = (CityModel) ResourceManager.getInstance().getFileModel(filePath.toString());
    	// On a registry hit the method returns early, so the disk file is not read again even if
    	// it changed after the first load.
    	if (fileModel != null) return fileModel;

    	// モデルなしはディスクから読み込み
    	CityModel model;
        try {
			// Any failure of the XML load, checked or unchecked, lands in the catch below and
			// makes the method return null.
			model = new XmlResourceManager<CityModel> (CityModel.class, filePath.toString()).load();

        } catch (Exception e) {

    		e.printStackTrace();

    		// 【エラー標準出力】
        	if (e.getCause() != null) {
        		// FileNotFoundException covers both a missing file and one that cannot be opened,
        		// so its message text picks between a not-found error and an access error.
        		if (e.getCause().toString().contains("java.io.FileNotFoundException")) {

        			if (e.getCause().toString().contains("\u6307\u5b9a\u3055\u308c\u305f\u30d5\u30a1\u30a4\u30eb\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093")) {

        				String  message = fileName + "\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093";
                		String hint = fileName + "\u30c4\u30ea\u30fc\u30d3\u30e5\u30fc\u304b\u3089\u524a\u9664\u3057\u3066\u304f\u3060\u3055\u3044";
                		ResourceManager.getInstance().setError(
                				"\u30d5\u30a1\u30a4\u30eb\u306e\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557", filePath.toString(), message, hint);
        				System.err.println("\u6307\u5b9a\u3055\u308c\u305f\u30d5\u30a1\u30a4\u30eb\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093");

        			} else {

        				String  message = fileName + "\u3078\u306e\u30a2\u30af\u30bb\u30b9\u6a29\u9650\u304c\u3042\u308a\u307e\u305b\u3093";
                		String hint = fileName + "\u304c\u8aad\u307f\u8fbc\u3081\u308b\u3088\u3046\u306b\u30a2\u30af\u30bb\u30b9\u6a29\u9650\u3092\u5909\u66f4\u3057\u3066\u304f\u3060\u3055\u3044";
                		ResourceManager.getInstance().setError(
                				"\u30d5\u30a1\u30a4\u30eb\u306e\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557", filePath.toString(), message, hint);
        				System.err.println("\u6307\u5b9a\u3055\u308c\u305f\u30d5\u30a3\u30a2\u30eb\u3078\u306e\u30a2\u30af\u30bb\u30b9\u6a29\u304c\u3042\u308a\u307e\u305b\u3093");
        			}

        		} else if (e.getCause().toString().contains("org.xml.sax.SAXParseException")) {

        			// SAX parse failures split on a fixed text in the parser message into an
        			// encoding case and a second case with a different message and hint.
        			if (e.getCause().toString().contains("\u7121\u52b9\u306aXML\u6587\u5b57")) {

        				String message = fileName + "\u306e\u30a8\u30f3\u30b3\u30fc\u30c9\u304c\u9055\u3044\u307e\u3059";
                		ResourceManager.getInstance().setError(
                				"\u30d5\u30a1\u30a4\u30eb\u306e\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557", filePath.toString(), message, fileName + "\u306e\u30a8\u30f3\u30b3\u30fc\u30c9\u3092UTF-8 BOM\u7121\u3057\u306b\u5909\u66f4\u3057\u3066\u304f\u3060\u3055\u3044");
        				System.err.println("\u30d5\u30a1\u30a4\u30eb\u306e\u30a8\u30f3\u30b3\u30fc\u30c9\u304cUTF-8 BOM\u7121\u3057\u306b\u306a\u3063\u3066\u3044\u307e\u305b\u3093");

        			} else {

        				String message = fileName + "\u304c\u3001\u58ca\u308c\u3066\u3044\u307e\u3059";
                		ResourceManager.getInstance().setError(
                				"\u30d5\u30a1\u30a4\u30eb\u306e\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557", filePath.toString(), message, "\u30c4\u30ea\u30fc\u30d3\u30e5\u30fc\u304b\u3089\u524a\u9664\u3057\u3066\u304f\u3060\u3055\u3044");
        				System.err.println("\u30d5\u30a1\u30a4\u30eb\u304c\u58ca\u308c\u3066\u3044\u307e\u3059");
        			}

        		} else if (e.getCause().toString().contains("\u5225\u306e\u30d7\u30ed\u30bb\u30b9\u304c\u30d5\u30a1\u30a4\u30eb\u306e\u4e00\u90e8\u3092\u30ed\u30c3\u30af\u3057\u3066\u3044\u307e\u3059")) {

        			String message = fileName + "\u3092\u3001\u5225\u306e\u30d7\u30ed\u30bb\u30b9\u304c\u30ed\u30c3\u30af\u3057\u3066\u3044\u307e\u3059";

            		String hint = fileName + "\u306e\u30ed\u30c3\u30af\u3092\u89e3\u9664\u3057\u3066\u304f\u3060\u3055\u3044";
            		ResourceManager.getInstance().setError(
            				"\u30d5\u30a1\u30a4\u30eb\u306e\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557", filePath.toString(), message, hint);

        			System.err.println("\u5225\u306e\u30d7\u30ed\u30bb\u30b9\u304c\u30d5\u30a1\u30a4\u30eb\u3092\u30ed\u30c3\u30af\u3057\u3066\u3044\u307e\u3059");

        		} else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal."
        				+ "impl.io.MalformedByteSequenceException")) {

        			// The class name is split over two literals above; the whole internal Xerces
        			// name must appear in the cause text for this branch to run.
        			String  message = fileName + "\u306e\u30a8\u30f3\u30b3\u30fc\u30c9\u304c\u9055\u3044\u307e\u3059";
            		String hint = fileName + "\u306e\u30a8\u30f3\u30b3\u30fc\u30c9\u3092UTF-8 BOM\u7121\u3057\u306b\u5909\u66f4\u3057\u3066\u304f\u3060\u3055\u3044";
            		ResourceManager.getInstance().setError(
            				"\u30d5\u30a1\u30a4\u30eb\u306e\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557", filePath.toString(), message, hint);

        			System.err.println("\u30d5\u30a1\u30a4\u30eb\u306e\u30a8\u30f3\u30b3\u30fc\u30c9\u304cUTF-8 BOM\u7121\u3057\u306b\u306a\u3063\u3066\u3044\u307e\u305b\u3093");
        		}

            } else if (e.getMessage().toString().contains("\u4e88\u671f\u3057\u306a\u3044\u8981\u7d20")) {
            	// Reached only when there is no cause and the exception's own message contains the
            	// fixed text. The message names CityModel.class as the expected schema.
            	String message = filePath.toString() + "\u304c\u3001CityModel.class\u306e\u30b9\u30ad\u30fc\u30de\u306b\u306a\u3063\u3066\u3044\u307e\u305b\u3093";
        		ResourceManager.getInstance().setError(
        				"\u30d5\u30a1\u30a4\u30eb\u306e\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557", filePath.toString(), message, "\u30d0\u30b0\u306a\u306e\u3067\u3001\u958b\u767a\u8005\u306b\u30a8\u30e9\u30fc\u30e1\u30c3\u30bb\u30fc\u30b8\u3092\u9001\u4ed8\u3057\u3066\u304f\u3060\u3055\u3044");

        		System.err.println(filePath.toString() + "\u304c\u3001SceneDAO\u306e\u51e6\u7406\u3067SceneModel.class\u306e\u30b9\u30ad\u30fc\u30de\u306b\u306a\u3063\u3066\u3044\u307e\u305b\u3093");
            } else {
            	// Any other cause-less failure gets the same message and hint as the second SAX
            	// branch.
            	String message = fileName + "\u304c\u3001\u58ca\u308c\u3066\u3044\u307e\u3059";
        		ResourceManager.getInstance().setError(
        				"\u30d5\u30a1\u30a4\u30eb\u306e\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557", filePath.toString(), message, "\u30c4\u30ea\u30fc\u30d3\u30e5\u30fc\u304b\u3089\u524a\u9664\u3057\u3066\u304f\u3060\u3055\u3044");

        		System.err.println("\u7406\u7531\u4e0d\u660e");
            }
            // Every failure path returns null, including causes that match none of the branches
            // above and therefore register no error.
            return null;
        }

        // モデルの記録
    	ResourceManager.getInstance().setFileModel(filePath.toString(), model);
        // The model has been stored in ResourceManager under the path string before this return,
        // so the next loadData for this path can take the early return.
        return model;
    }

    @Override
    public boolean saveData(CityModel model) {

        // 【XMLの保存】
        try {
			new XmlResourceManager<CityModel> (CityModel.class, filePath.toString()).save(model);

		} catch (FileNotFoundException e) {

			e.printStackTrace();

			// The message text picks between a not-found error and an access error, using the same
			// fixed text that loadData checks in the cause.
			if (e.getMessage().toString().contains("\u6307\u5b9a\u3055\u308c\u305f\u30d5\u30a1\u30a4\u30eb\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093")) {

				String message = fileName + "\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093";
        		String hint = fileName + "\u30c4\u30ea\u30fc\u30d3\u30e5\u30fc\u304b\u3089\u524a\u9664\u3057\u3066\u304f\u3060\u3055\u3044";
        		ResourceManager.getInstance().setError(
        				"\u30d5\u30a1\u30a4\u30eb\u306e\u66f8\u304d\u8fbc\u307f\u306b\u5931\u6557", filePath.toString(), message, hint);

				System.err.println("\u6307\u5b9a\u3055\u308c\u305f\u30d5\u30a1\u30a4\u30eb\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093");

			} else {
				String message = fileName + "\u3078\u306e\u30a2\u30af\u30bb\u30b9\u6a29\u9650\u304c\u3042\u308a\u307e\u305b\u3093";
        		String hint = fileName + "\u3078\u66f8\u304d\u8fbc\u3081\u308b\u3088\u3046\u306b\u30a2\u30af\u30bb\u30b9\u6a29\u9650\u3092\u5909\u66f4\u3057\u3066\u304f\u3060\u3055\u3044";
        		ResourceManager.getInstance().setError(
        				"\u30d5\u30a1\u30a4\u30eb\u306e\u66f8\u304d\u8fbc\u307f\u306b\u5931\u6557", filePath.toString(), message, hint);

				System.err.println("\u6307\u5b9a\u3055\u308c\u305f\u30d5\u30a3\u30a2\u30eb\u3078\u306e\u30a2\u30af\u30bb\u30b9\u6a29\u304c\u3042\u308a\u307e\u305b\u3093");
			}

			return false;
		} catch (Exception e) {
			// Other save failures are only printed and register no ResourceManager error.
			e.printStackTrace();
			return false;
		}

     // モデルの記録
     ResourceManager.getInstance().setFileModel(filePath.toString(), model);

        // The registry update sits after the try block, so it runs only when save threw nothing.
        return true;
    }


    @Override
    public boolean delete() {
        try {
        	// Files.delete throws NoSuchFileException when the file is absent. Deleting a missing
        	// file therefore returns false and registers the same error as a permission failure.
        	Files.delete(filePath);
            return true;
        } catch (IOException e) {
        	// ファイル削除の権限エラー
    		String message = fileName + "\u306e\u524a\u9664\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
    		String hint = fileName + "\u3078\u306e\u30a2\u30af\u30bb\u30b9\u6a29\u9650\u3092\u5909\u66f4\u3057\u3066\u304f\u3060\u3055\u3044";
    		ResourceManager.getInstance().setError("\u30d5\u30a1\u30a4\u30eb\u306e\u524a\u9664\u306b\u5931\u6557", filePath.toString(), message, hint);

    		e.printStackTrace();
            return false;
        }
    }
}
