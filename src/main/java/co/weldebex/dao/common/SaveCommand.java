/*
 * Mutable holder pairing a link command code with a target file name, kept until save; the
 * defaults are 0 and an empty name.
 */
package co.weldebex.dao.common;

/**
 * 保存時に反映するリンク変更の一時保存コマンド
 * (1 = 登録、-1 = 削除)
 */
public class SaveCommand {

  // コマンド(1 = 登録、-1 = 削除)
  private int    command  = 0;
  // 対象のファイル名
  private String fileName = "";

  public int getCommand() {
    return command;
  }

  public void setCommand(int command) {
    this.command = command;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }
}
