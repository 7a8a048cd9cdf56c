/*
 * Wraps an attribute reference in a form model with one node per attribute id, plus a HashMap
 * index from id to node so lookups skip the tree. add creates nodes lazily under the model root,
 * as Table nodes when built from a TableRef and as Attribute nodes otherwise. The root's MOID
 * follows the reference's MOID. Values are read and written through the index, while fetch, commit
 * and resolveContext hand the whole model to the form layer. cleanUp empties the model and the
 * index together so they stay in step.
 */
package no.dravivio.client.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.nodes.Attribute;
import no.dravivio.client.gui.forms.nodes.Table;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.common.ICleanUp;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.TableRef;

/**
 * A GUIAttRef is a wrapper for AttRefs holding a form model with one node
 * per attribute. This also makes it possible to hold it in a list etc.
 */
public class GUIAttRef extends AttRef implements ICleanUp, Comparable {

  /**
   * Set once in the constructor from whether the wrapped reference is a TableRef, and used by add
   * to pick the node kind. It can differ from isTable(), which inspects the model's children.
   */
  protected boolean isTable;

  protected AxxFormModel model = new AxxFormModel();
  
  protected HashMap<String, AxxFormNode> index;
  
  protected boolean fetched;
  
  protected boolean resolved;
  
  
  public GUIAttRef() {
    this(null);
  }
  
  /**
   * A null reference gives a wrapper with no MOID on itself or on the root node; a later setMoid
   * fills in both.
   */
  public GUIAttRef( AttRef ref) {
    super( ref!=null?ref.getMoid():null);
    if( ref != null) {
      model.getRoot().setMOID( ref.getMoid());
    }
    index = new HashMap<String,AxxFormNode>();
    if( ref instanceof TableRef) {
      isTable = true;
    }
  }
  
  /**
   * Does nothing when the id is already indexed, so repeated adds keep one node and its current
   * value.
   */
  public void add( String id) {
    AxxFormNode node = index.get( id);
    
    if( node == null) {
      
      if( isTable) {
        node = new Table();
      }
      else {
        node = new Attribute();
      }
      node.setId( id);
      model.add( model.getRoot(), node);
      index.put( id, node);
    }
  }
  
  
  public void add( String id, Map<String,Object> newProperties){
    
    add( id);
    
    AxxFormNode node = index.get( id);
    
    if(node != null && newProperties != null){
      Iterator<Map.Entry<String,Object>> iter = newProperties.entrySet().iterator();
      
      while(iter.hasNext()){
        Map.Entry<String, Object> entry = iter.next();
        
        if( entry != null){
          node.setProperty( entry.getKey(), entry.getValue());
        }
      }
      
      // Mark the node as not lazy since its properties have been set.
      node.setProperty( "lazy", Boolean.FALSE.toString());
      
    }
    
  }
  
  public void add( String id, Object value) {
    AxxFormNode node = index.get( id);
    
    if( node == null) {
      add( id);
      node = index.get( id);
    }
    
    node.setValue( value);
  }
   
  public Object get( String id) {
    
    AxxFormNode node = index.get( id);
    
    if( node != null) {
      return node.getValue();
    }
    return null;
  }
  
  public MOID getMOID( String id) {
    
    AxxFormNode node = index.get( id);
    
    if( node != null) {
      return node.getMOID();
    }
    return null;
  }
 
  public void set( String id, Object value) {
    
    AxxFormNode node = index.get( id);
    
    if( node == null) {
      add( id);
      node = index.get( id);
    }
    
    node.setValue( value);
    // Unlike add(id, value), this also marks the node edited, which isEdited then reports.
    node.setEdited( true);
  }

  public void fetch( ApplicationContext appContext) throws Exception{
    model.fetch( appContext);
    fetched = true;
  }
  
  public boolean  isFetched(){
    return fetched;
  }
   
  public boolean isEdited( String id) {
    
    AxxFormNode node = index.get( id);
    
    if( node != null) {
      return node.isEdited();
    }
    return false;
  }
  
  public void commit( ApplicationContext appContext) throws Exception{
    model.commit( appContext);
  }
  
  public PropertyConstraint getPropertyConstraint( String id) {
    
    AxxFormNode node = index.get( id);
    
    if( node != null) {
      return node.getPropertyConstraint();
    }
    return null;
  }
  
  public void resolveContext() throws Exception {
    // resolved is set only after model.resolveContext returns, so a call that throws is attempted
    // again next time.
    if( resolved == false) {
      model.resolveContext();
      resolved = true;
    }
  }

  public void setMoid( MOID moid) {
    super.setMoid( moid);
    // Field initializers run after the superclass constructor, so model is still null if setMoid
    // is reached from there; the check skips the root update in that case.
    if( model != null) {
      model.getRoot().setMOID( moid);
    }
  }
  
  public void cleanUp() {
    model.cleanUp();
    
    model.removeAll();
    index.clear();
  }
  
  public Map getBusinessRules() {
    return model.getBusinessRules();
  }
  
  public boolean isTable() {
    AxxFormNode nodes[] = model.getRoot().getChildren();
    
    // True only when the root has exactly one child and that child is a Table, e.g. after a single
    // add on a wrapper built from a TableRef.
    return nodes.length == 1 && nodes[0] instanceof Table;
  }
  
  // Comparable implementation: equal objects compare as 0, all others by their text.
  public int compareTo( Object o) {
    // A null argument yields -1, placing this object before null. Objects that are equal return 0
    // before their text is compared, even if their strings differ.
    if( o == null) return -1;
    
    if( equals( o)) return 0;
    
    return toString().compareTo( o.toString());
  }
}
