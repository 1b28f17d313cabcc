/*
 * Reads and writes one object of type T as an XML file at a fixed path with JAXB. The constructor
 * stores the class and the path. load and save each build a new JAXBContext for that class, so
 * neither depends on an earlier call.
 */
package utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * xmlファイルの読み込み/保存を行う
 * @param <T> 設定クラスの型
 */
public class XmlResourceManager<T> {

	// 型
	private Class<T> type;
	// ファイルパス
	private String filePath;

	// コンストラクタ
	public XmlResourceManager(Class<T> type, String filePath) {

		this.type = type;
		this.filePath = filePath;
	}

	/**
	 * 保存されているファイルを読み込む。
	 * @return オブジェクト
	 * @throws JAXBException 設定ファイルの読み込みの失敗
	 */
	public T load() throws JAXBException {

		//インスタンス生成
		JAXBContext context = JAXBContext.newInstance(type);

		// アンマーシャリング
		Unmarshaller unmarshaller = context.createUnmarshaller();

		Object openedObject = unmarshaller.unmarshal(new File(filePath));

		// type.cast throws ClassCastException when the document's root maps to a class other than
		// T.
		return type.cast(openedObject);
	}

	/**
	 * xmlファイルの保存処理
	 * @param object 保存対象クラス
	 * @throws Exception
	 */
	public void save(T object) throws Exception {

		//インスタンス生成
		JAXBContext context = JAXBContext.newInstance(type);
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

		//ファイル保存
		FileOutputStream fos = new FileOutputStream(new File(filePath));
		OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");

		try {
			marshaller.marshal(object, writer);
		} finally {
			// The writer is closed first so its buffered characters are flushed into fos before
			// the stream itself is closed.
			writer.close();
			fos.close();
		}
	}

}
