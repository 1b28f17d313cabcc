/*
 * Reads and writes one BuildingModel as XML at a file path fixed in the constructor, and keeps
 * ResourceManager's per-path model cache in step with what was read or written. loadData returns
 * the cached model when one exists; otherwise it parses the file through XmlResourceManager and
 * caches the result. saveData writes the model and then replaces the cache entry, create makes an
 * empty file if needed and then saves, and delete removes the file. Failures print a stack trace
 * and return null or false, and most also post a title, path, cause and suggested action through
 * ResourceManager.setError.
 */
package co.weldebex.dao.series.building;

import co.weldebex.dao.DAO;
import co.weldebex.fantasia.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;
import utility.XmlResourceManager;

public class BuildingDAO implements DAO<BuildingModel>
{
  /**
   * Used for every disk operation, and its toString is the cache key; it is assigned only in the
   * constructors.
   */
  private Path filePath;
  /**
   * The name as given by the caller, used only to build the text of user-facing error messages.
   */
  private String fileName;

  /**
   * Resolves the name through Utility.getPath alone, with no series folder involved.
   */
  public BuildingDAO(String fileName)
  {
    this.fileName = fileName;
    filePath = Utility.getPath(fileName);
  }

  /**
   * Combines the series folder, a "building" subfolder and the file name, so each series keeps its
   * building files apart.
   */
  public BuildingDAO(String seriesName, String fileName)
  {
    this.fileName = fileName;
    String seriesPath = Utility.getSeriesPath(seriesName).toString();
    filePath = Utility.getPath(seriesPath, "building", fileName);
  }

  @Override
  public boolean existsFile()
  {
    // Looks only at the disk and ignores the cache, so a cached model whose file is gone still
    // reports false here.
    return Files.exists(this.filePath);
  }

  @Override
  public BuildingModel create()
  {
    // A new model gets a placeholder name and an empty description; every other field keeps the
    // BuildingModel default.
    BuildingModel model = new BuildingModel();
    model.setTextName("新しいファイル");
    model.setDescription("");
    return create(model);
  }

  @Override
  public BuildingModel create(BuildingModel model)
  {
    // An empty file is created only when none exists; an existing file is not refused but
    // overwritten by saveData below.
    if (!Files.exists(this.filePath))
    {
      try
      {
        Files.createFile(this.filePath);
      }
      catch (AccessDeniedException e)
      {
        // This catch must stay ahead of the IOException one because AccessDeniedException is a
        // subclass of it. Only this case posts an error for the user.
        e.printStackTrace();
        String errorCause = fileName + "へのアクセス権限がありません";
        ResourceManager.getInstance().setError("ファイルの生成に失敗", filePath.toString(), errorCause, "フォルダのアクセス権限を変更してください");
        return null;
      }
      catch (IOException e)
      {
        // Any other creation failure is only logged, and null is returned with no user-facing
        // error.
        e.printStackTrace();
        return null;
      }
    }

    // On success the same instance passed in is returned, and saveData has cached it for this
    // path.
    if (saveData(model))
    {
      return model;
    }

    return null;
  }

  @Override
  public BuildingModel loadData()
  {
    BuildingModel model;

    /** キャッシュ済みのファイルがあれば、それを使う */
    model = (BuildingModel) ResourceManager.getInstance().getFileModel(this.filePath.toString());
    // A cache hit skips reading the file, so changes made to the file by other means are not seen.
    // The cast assumes that whatever is cached under this path is a BuildingModel.
    if (model != null)
    {
      return model;
    }

    try
    {
      // A fresh XmlResourceManager bound to the class and path is built for each load.
      XmlResourceManager<BuildingModel> manager = new XmlResourceManager<BuildingModel>(BuildingModel.class, this.filePath.toString());
      model = manager.load();
    }
    catch (Exception e)
    {
      // Failures are sorted by matching text in the cause's toString, including localized message
      // wording, so the branch taken depends on the text the platform produces.
      e.printStackTrace();

      /** エラーメッセージの表示 */
      if (e.getCause() != null)
      {
        // A FileNotFoundException cause is reported as a missing file when its text says so; any
        // other wording is treated as denied read access.
        if (e.getCause().toString().contains("java.io.FileNotFoundException"))
        {
          /** 指定されたファイルが存在しない */
          if (e.getCause().toString().contains("指定されたファイルが見つかりません"))
          {
            String errorCause = fileName + "が見つかりません";
            String errorAction = fileName + "ツリービューから削除してください";
            ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorCause, errorAction);
            System.err.println("指定されたファイルが見つかりません");
          }
          else
          {
            /** 読み込み権限が無い */
            String errorCause = fileName + "へのアクセス権限がありません";
            String errorAction = fileName + "が読み込めるようにアクセス権限を変更してください";
            ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorCause, errorAction);
            System.err.println("指定されたフィアルへのアクセス権がありません");
          }
        }
        else if (e.getCause().toString().contains("org.xml.sax.SAXParseException"))
        {
          // For an XML parse error, an invalid-character message is reported as an encoding
          // problem and any other parse error as a corrupt file.
          if (e.getCause().toString().contains("無効なXML文字"))
          {
            /** エンコードエラー */
            String errorCause = fileName + "のエンコードが違います";
            String errorAction = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
            ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorCause, errorAction);
            System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
          }
          else
          {
            /** 壊れているファイル */
            String errorCause = fileName + "が、壊れています";
            ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorCause, "ツリービューから削除してください");
            System.err.println("ファイルが壊れています");
          }
        }
        else if (e.getCause().toString().contains("別のプロセスがファイルの一部をロックしています"))
        {
          // A lock by another process is recognized only by its message text, not by exception
          // type.
          String errorCause = fileName + "を、別のプロセスがロックしています";
          String errorAction = fileName + "のロックを解除してください";
          ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorCause, errorAction);
          System.err.println("別のプロセスがファイルをロックしています");
        }
        else if (e.getCause().toString().contains("com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException"))
        {
          /** エンコードエラー */
          String errorCause = fileName + "のエンコードが違います";
          // A malformed byte sequence from the JDK's internal Xerces parser is also reported as an
          // encoding problem.
          String errorAction = fileName + "のエンコードをUTF-8 BOM無しに変更してください";
          ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorCause, errorAction);
          System.err.println("ファイルのエンコードがUTF-8 BOM無しになっていません");
        }
      }
      else
      {
        // When there is no cause, the exception's own message is checked for an unexpected-element
        // report, which is treated as a schema mismatch.
        if (e.getMessage().toString().contains("予期しない要素"))
        {
          /** スキーマに違反したファイル */
          String errorCause = filePath.toString() + "が、OrgModel.classのスキーマになっていません";
          ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorCause, "バグなので、開発者にエラーメッセージを送付してください");
          System.err.println(filePath.toString() + "が、SceneDAOの処理でSceneModel.classのスキーマになっていません");
        }
        else
        {
          /** 壊れているファイル */
          String errorCause = fileName + "が、壊れています";
          ResourceManager.getInstance().setError("ファイルの読み込みに失敗", filePath.toString(), errorCause, "ツリービューから削除してください");
          System.err.println("理由不明");
        }
      }

      // Every failure returns null, but a cause that matches none of the branches above posts no
      // error.
      return null;
    }

    /** キャッシュ済みのファイルがなければ、保存しておく */
    ResourceManager.getInstance().setFileModel(filePath.toString(), model);

    // The model just parsed is now the cached instance for this path, so later loads return it
    // without reading the file.
    return model;
  }

  @Override
  public boolean saveData(BuildingModel model)
  {
    try
    {
      // The whole model is written to the path each time; there is no partial update.
      XmlResourceManager<BuildingModel> manager = new XmlResourceManager<BuildingModel>(BuildingModel.class, this.filePath.toString());
      manager.save(model);
    }
    catch (FileNotFoundException e)
    {
      // The exception message decides whether a missing file or a missing write permission is
      // reported.
      e.printStackTrace();

      /** 指定されたファイルが存在しない */
      if (e.getMessage().toString().contains("指定されたファイルが見つかりません"))
      {
        String errorCause = fileName + "が見つかりません";
        String errorAction = fileName + "ツリービューから削除してください";
        ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), errorCause, errorAction);
        System.err.println("指定されたファイルが見つかりません");
      }
      else
      {
        /** 書き込み権限が無い */
        String errorCause = fileName + "へのアクセス権限がありません";
        String errorAction = fileName + "へ書き込めるようにアクセス権限を変更してください";
        ResourceManager.getInstance().setError("ファイルの書き込みに失敗", filePath.toString(), errorCause, errorAction);
        System.err.println("指定されたフィアルへのアクセス権がありません");
      }

      return false;
    }
    catch (Exception e)
    {
      // Other failures, such as marshalling errors, are only logged; no error is posted and the
      // cache is left unchanged.
      e.printStackTrace();
      return false;
    }

    /** キャッシュを保存した内容で更新しておく */
    ResourceManager.getInstance().setFileModel(filePath.toString(), model);

    // The cache entry is replaced only after a successful write.
    return true;
  }

  @Override
  public boolean delete()
  {
    try
    {
      // Files.delete throws NoSuchFileException for an absent file, so deleting a file that is
      // already gone returns false.
      Files.delete(this.filePath);
      return true;
    }
    catch (IOException e)
    {
      // Every IOException is reported to the user as a permission problem, whatever its cause.
      String errorCause = fileName + "の削除に失敗しました";
      String errorAction = fileName + "へのアクセス権限を変更してください";
      ResourceManager.getInstance().setError("ファイルの削除に失敗", this.filePath.toString(), errorCause, errorAction);
      e.printStackTrace();
      return false;
    }
  }

}
