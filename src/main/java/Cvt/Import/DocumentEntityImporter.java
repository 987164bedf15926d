/*
 * Runs the document provider's data importer, either over every entity listed by the data provider
 * or over one given entity if it is not yet imported. Without provider or importer it does
 * nothing; messages are shown only when some were collected, an IOException is logged, and close
 * runs even when init fails.
 */
package Cvt.Import;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Import.DocumentProvider.DataImporter;
import Cvt.Import.DocumentProvider.LazyDocumentEntity;
import Cvt.Logging.GRIFMessagesBox;

import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.IOException;
import java.util.List;

public class DocumentEntityImporter implements Runnable {
	private Document _doc;
	private DocumentProvider.LazyDocumentEntity _entity;

	public DocumentEntityImporter(Document doc) {
		_doc = doc;
	}

	public DocumentEntityImporter(Document doc, LazyDocumentEntity entity) {
		_doc = doc;
		_entity = entity;
	}

	@Override
	public void run() {
		DocumentProvider docProvider = _doc.getDocumentProvider();
		if( docProvider == null )
			return;
		DataImporter importer = docProvider.getDataImporter();
		if( importer == null )
			return;
		try{
			importer.init();
			GRIFMessages msgs = new GRIFMessages();
			if( _entity == null ){
				List<LazyDocumentEntity> entities = docProvider.getDataProvider().getEntities();
				// Entities here are imported without checking isImported.
				for( LazyDocumentEntity entity : entities  ){				
					importer.importEntity(entity,msgs);
				}
			} else {
				if( !_entity.isImported() )
					importer.importEntity(_entity,msgs);
			}
			if( !msgs.isEmpty() )
				GRIFMessagesBox.showMessages(Appl.getAppl().getCurrentWindowFocusOwner(), msgs);
		} catch(IOException e){
			Loggeur.log(e);
		} finally {
			importer.close();
		}
	}

}
