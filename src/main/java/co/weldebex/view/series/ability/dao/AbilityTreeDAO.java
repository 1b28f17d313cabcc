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
		
		Map<String, ArrayList< MyCellModel > > map = new HashMap<String, ArrayList< MyCellModel >  >();
		for( final String cur : lines ) {
			String[] buffer = cur.split( ",", -1 );
			
			final String UUID = buffer[0];
			final String name = String.join( ",", Arrays.copyOfRange( buffer, 1, buffer.length - 2 ) );
			final String parentUUID = buffer[buffer.length - 2];
			final String fileType = buffer[buffer.length - 1];

			MyCellModel m = new MyCellModel( UUID, name, parentUUID, fileType );
			
			if( "D".equals( fileType )  ) {
				AbilityCellModel cellModel = new AbilityCellModel( FileType.DIRECTORY, UUID, name );
				
				FilterableTreeItem<AbilityCellModel> item = new FilterableTreeItem<AbilityCellModel>( cellModel );
				
				directoryItems.put( UUID, item );
			}
			
			ArrayList< MyCellModel > childModels = null;
			if( map.containsKey( parentUUID ) ) {
				childModels = map.get( parentUUID );
				childModels.add( m );
			}else {
				childModels = new ArrayList<MyCellModel>();
				childModels.add( m );
			}
			map.put( parentUUID, childModels );
		}
		
		for( Map.Entry<String, ArrayList< MyCellModel > > e: map.entrySet() ) {
			FilterableTreeItem<AbilityCellModel> parent = null;
			if( "root".equals( e.getKey() ) ) {
				//ルートのパターン
				for( final MyCellModel m: e.getValue() ) {
					FilterableTreeItem<AbilityCellModel> cur = null;
					if( "F".equals( m.fileType ) ) {
						//ファイルのパターン
						AbilityCellModel cellModel = new AbilityCellModel( FileType.FILE, m.UUID, m.name );
						cellModel.setTags( this.initTags( m.UUID ) );
						
						cur = new FilterableTreeItem<AbilityCellModel>( cellModel );
					}else {
						cur = directoryItems.get( m.UUID );
					}
					root.getInternalChildren().add( cur );
				}
			}else{
				//それ以外のパターン
				//parentを検索する
				if( directoryItems.containsKey( e.getKey() ) ) {
					parent = directoryItems.get( e.getKey() );
					for( final MyCellModel m: e.getValue() ) {
						FilterableTreeItem<AbilityCellModel> cur = null;
						if( "F".equals( m.fileType ) ) {
							//ファイルのパターン
							AbilityCellModel cellModel = new AbilityCellModel( FileType.FILE, m.UUID, m.name );
							cellModel.setTags( this.initTags( m.UUID ) );
							cur = new FilterableTreeItem<AbilityCellModel>( cellModel );
						}else {
							cur = directoryItems.get( m.UUID );
						}
						parent.getInternalChildren().add( cur );
					}
				}
			}
		}
		
		return root;
	}
	
	private String initTags( final String fileName ) {
		String rv = "";
		
		if( this.model == null ) {
			try {
				this.model = new TagsDAO( this.seriesName ).loadData();
			}catch( Exception e ) {
				e.printStackTrace();
			}
		}
		if( this.model != null && this.model.getTags().containsKey( fileName ) ) {
			rv = this.model.getTags().get( fileName );
		}
		return rv;
	}

	public void saveData( final FilterableTreeItem<AbilityCellModel> root ) throws Exception {
		ArrayList< String > lines = new ArrayList<String>();
		for( TreeItem< AbilityCellModel > item: root.getInternalChildren() ) {
			AbilityCellModel cell = item.getValue();
			String line = "";
			if( cell.getFileType() == FileType.DIRECTORY ) {
				line = cell.getID() + "," + cell.toString() + "," +"root" + ",D"; 
			}else {
				line = cell.getID() + "," + cell.toString() + "," +"root" + ",F";
			}
			lines.add( line );
			
			for( TreeItem< AbilityCellModel > cur: ((FilterableTreeItem<AbilityCellModel>) item).getInternalChildren() ) {
				this.setSaveData( lines, cell.getID(), cur );
			}
		}
		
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
		
		for( TreeItem< AbilityCellModel > cur: ((FilterableTreeItem<AbilityCellModel>) item).getInternalChildren() ) {
			this.setSaveData( lines, cell.getID(), cur );
		}
	}
	
	public void init() {
		
	}
	
	private class MyCellModel{
		public MyCellModel( final String UUID, final String name, final String parent, final String type ) {
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parent;
			this.fileType = type;
		}
		public String UUID;
		public String name;
		public String parentUUID;
		public String fileType;
	}
}
