/*
 * Reads and writes one series' ability tree as a UTF-8 text file with one row per node (ID, name,
 * parent ID, then D or F) and converts it to and from a FilterableTreeItem hierarchy. loadData
 * groups rows by parent before linking them, so rows may come in any order. File nodes get their
 * tags from a TagsModel that is cached in the model field.
 */
package co.weldebex.view.series.ability.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.ability.AbilityCellModel;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.TreeItem;

import utility.Utility;
import utility.node.tree.FilterableTreeItem;

public class AbilityTreeDAO {
	static final Charset utf8 = Charset.forName("UTF-8");
	
	private Path treeFilePath;
	private String seriesName;
	private TagsModel model;
	
	public AbilityTreeDAO( final String seriesName ) throws Exception {
		this.seriesName = seriesName;
		
		this.treeFilePath = Utility.getPath( Utility.getSeriesPath( seriesName ),  "ability", "ability.tree" );
		if( !Files.exists( this.treeFilePath ) ) {
			throw new Exception( this.treeFilePath.toString() + ":パスが存在しません" );
		}
	}
	
	public FilterableTreeItem<AbilityCellModel> loadData() throws Exception {
		AbilityCellModel model = new AbilityCellModel();
		FilterableTreeItem<AbilityCellModel> root = new FilterableTreeItem<AbilityCellModel>( model );
		
		List<String> lines = Files.readAllLines( this.treeFilePath, utf8 );
		
		//ディレクトリエントリのキャッシュ
		Map<String, FilterableTreeItem<AbilityCellModel> > directoryItems = 
				new HashMap<String, FilterableTreeItem<AbilityCellModel> >(); 
		
		Map<String, ArrayList< MyCellModel > > treeMap = new HashMap<String, ArrayList< MyCellModel >  >();
		for( final String cur : lines ) {
			// The -1 limit keeps trailing empty fields. A row needs at least three fields; with
			// fewer, copyOfRange gets an end index before its start and throws.
			String[] data = cur.split( ",", -1 );
			
			final String UUID = data[0];
			// Only the first field and the last two have fixed positions, so a name that holds
			// commas is rejoined. The row a1,Fire, Ice,d9,F yields ID a1, name "Fire, Ice", parent
			// d9 and type F.
			final String name = String.join( ",", Arrays.copyOfRange( data, 1, data.length - 2 ) );
			final String parentUUID = data[data.length - 2];
			final String fileType = data[data.length - 1];

			MyCellModel myModel = new MyCellModel( UUID, name, parentUUID, fileType );
			
			// Directories are built and cached by ID in this first pass, so the second pass can
			// attach children to them whatever the row order.
			if( "D".equals( fileType )  ) {
				AbilityCellModel cellModel = new AbilityCellModel( FileType.DIRECTORY, UUID, name );
				
				FilterableTreeItem<AbilityCellModel> item = new FilterableTreeItem<AbilityCellModel>( cellModel );
				
				directoryItems.put( UUID, item );
			}
			
			ArrayList< MyCellModel > childModels = null;
			// Rows are grouped by parent ID in file order, and that order becomes the sibling
			// order under each parent.
			if( treeMap.containsKey( parentUUID ) ) {
				childModels = treeMap.get( parentUUID );
				childModels.add( myModel );
			}else {
				childModels = new ArrayList<MyCellModel>();
				childModels.add( myModel );
			}
			treeMap.put( parentUUID, childModels );
		}
		
		for( Map.Entry<String, ArrayList< MyCellModel > > entry: treeMap.entrySet() ) {
			FilterableTreeItem<AbilityCellModel> parent = null;
			if( "root".equals( entry.getKey() ) ) {
				//ルートのパターン
				for( final MyCellModel myModel: entry.getValue() ) {
					FilterableTreeItem<AbilityCellModel> cur = null;
					if( "F".equals( myModel.fileType ) ) {
						//ファイルのパターン
						AbilityCellModel cellModel = new AbilityCellModel( FileType.FILE, myModel.UUID, myModel.name );
						// Each file item gets the tag string stored for its ID, or an empty string
						// if there is none.
						cellModel.setTags( this.initTags( myModel.UUID ) );
						
						cur = new FilterableTreeItem<AbilityCellModel>( cellModel );
					}else {
						cur = directoryItems.get( myModel.UUID );
					}
					root.getInternalChildren().add( cur );
				}
			}else{
				//それ以外のパターン
				//parentを検索する
				if( directoryItems.containsKey( entry.getKey() ) ) {
					parent = directoryItems.get( entry.getKey() );
					for( final MyCellModel myModel: entry.getValue() ) {
						FilterableTreeItem<AbilityCellModel> cur = null;
						if( "F".equals( myModel.fileType ) ) {
							//ファイルのパターン
							AbilityCellModel cellModel = new AbilityCellModel( FileType.FILE, myModel.UUID, myModel.name );
							cellModel.setTags( this.initTags( myModel.UUID ) );
							cur = new FilterableTreeItem<AbilityCellModel>( cellModel );
						}else {
							cur = directoryItems.get( myModel.UUID );
						}
						parent.getInternalChildren().add( cur );
					}
				}
			}
		}
		
		return root;
	}
	
	private String initTags( final String fileName ) {
		String tags = "";
		
		// The tags model is loaded on first use and then kept. If loading throws, the error is
		// printed, the field stays null and every later call tries again.
		if( this.model == null ) {
			try {
				this.model = new TagsDAO( this.seriesName ).loadData();
			}catch( Exception e ) {
				e.printStackTrace();
			}
		}
		if( this.model != null && this.model.getTags().containsKey( fileName ) ) {
			tags = this.model.getTags().get( fileName );
		}
		return tags;
	}

	public void saveData( final FilterableTreeItem<AbilityCellModel> root ) throws Exception {
		ArrayList< String > lines = new ArrayList<String>();
		// Top-level items get the parent root, and setSaveData writes their descendants parent
		// before child, in the same format and order that loadData reads back. Every item must be
		// a FilterableTreeItem for the cast below.
		for( TreeItem< AbilityCellModel > item: root.getInternalChildren() ) {
			AbilityCellModel cell = item.getValue();
			String line = "";
			if( cell.getFileType() == FileType.DIRECTORY ) {
				line = cell.getID() + "," + cell.toString() + "," +"root" + ",D"; 
			}else {
				line = cell.getID() + "," + cell.toString() + "," +"root" + ",F";
			}
			lines.add( line );
			
			for( TreeItem< AbilityCellModel > child: ((FilterableTreeItem<AbilityCellModel>) item).getInternalChildren() ) {
				this.setSaveData( lines, cell.getID(), child );
			}
		}
		
		// The old file is moved aside before writing, so the write with only CREATE makes a new
		// file and needs no truncation. If the write fails, the old file is moved back and the
		// error is rethrown. The copy is deleted only after success.
		Path tempPath = Paths.get( this.treeFilePath.toString() + ".temp" );
		try {
			Files.move( this.treeFilePath, tempPath, StandardCopyOption.ATOMIC_MOVE );
			Files.write( this.treeFilePath, lines, utf8, StandardOpenOption.CREATE );
		}catch( Exception e ) {
			Files.move( tempPath, this.treeFilePath, StandardCopyOption.ATOMIC_MOVE );
			e.printStackTrace();
			throw e;
		}
		Files.deleteIfExists( tempPath );
	}
	
	/**
	 * Writes one row for item under parentID, then recurses into its children with item's own ID
	 * as their parent.
	 */
	private void setSaveData( 
			ArrayList< String > lines, final String parentID, 
			TreeItem< AbilityCellModel > item
	){
		AbilityCellModel cell = item.getValue();
		String line = "";
		if( cell.getFileType() == FileType.DIRECTORY ) {
			line = cell.getID() + "," + cell.toString() + "," + parentID + ",D"; 
		}else {
			line = cell.getID() + "," + cell.toString() + "," + parentID + ",F";
		}
		lines.add( line );
		
		for( TreeItem< AbilityCellModel > child: ((FilterableTreeItem<AbilityCellModel>) item).getInternalChildren() ) {
			this.setSaveData( lines, cell.getID(), child );
		}
	}
	
	public void init() {
		
	}
	
	/**
	 * Holds one parsed row until the second pass of loadData links it into the tree.
	 */
	private class MyCellModel{
		public MyCellModel( final String UUID, final String name, final String parentUUID, final String fileType ) {
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}
		public String UUID;
		public String name;
		public String parentUUID;
		public String fileType;
	}
}
