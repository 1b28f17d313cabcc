/*
 * JAXB-mapped enum telling whether an entry is a file or a directory; fromValue throws
 * IllegalArgumentException for unknown names.
 */
package co.weldebex.constant;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * 現在のファイル情報の種類定義
 *
 */
@XmlType(name = "")
@XmlEnum
public enum FileType {
	FILE,
	DIRECTORY;

    public String value() {
        return name();
    }

    public static FileType fromValue(String v) {
        return valueOf(v);
    }

}
