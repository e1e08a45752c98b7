/*
 * Keeps one lazily created store of GUI images, backed by a JFace ImageRegistry whose resources
 * come from a LocalResourceManager over the shared JFace resources. Callers register a key with
 * addImage, which loads the file relative to this class, and later fetch the image with getImage;
 * getImage on a key that was never registered throws IllegalArgumentException.
 */
package com.dranotia.es.wfb.gui.images;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Image;

/**
 * This is where we define resources used in the GUI.
 *  
 */
public class ImageStore {

    private static ImageStore _imageStore = null;
    
    private ResourceManager _resourceManager = null;
    private ImageRegistry _imageRegistry = null;


    /**
     * Constructor for ImageStore
     */
    private ImageStore() {
    	
        _resourceManager = new LocalResourceManager(JFaceResources.getResources());        
        _imageRegistry = new ImageRegistry(_resourceManager);        
    }
    
    /**
     * singleton
     */
    public static ImageStore getInstance()
    {
      // The instance is made on the first call and reused on every later one.
      if( null == _imageStore )
      {
        _imageStore = new ImageStore();
      }
      return _imageStore;
    }
    
    public Image getImage(String key) {
        if(key==null) {
            throw new NullPointerException("Key cannot be null.");
        }
        
        // ImageRegistry creates the image from its descriptor on first access and owns it
        // afterwards, so callers must not dispose it.
        Image image = _imageRegistry.get(key);
        if(image==null) {
            throw new IllegalArgumentException("Image for key '"+key+"' could not be found.");
        }
            
        return image;
    }

    /**
     * @param registryKey  The key to use with ImageRegistry.
     * @param filename  The name of the file.
     */
    public void addImage(String registryKey, String filename) {
        if( null == registryKey ) {
            throw new NullPointerException("registryKey is null");
        }
        if( null == filename ) {
            throw new NullPointerException("filename is null");
        }
        
        // A key that already has a descriptor is left unchanged, so the first filename registered
        // for a key wins.
        ImageDescriptor descriptor = _imageRegistry.getDescriptor(registryKey);
        if( null == descriptor )
        {
            ImageDescriptor imageDescriptor;
            Class myClass = this.getClass();
            // The filename is resolved relative to the ImageStore class, the way Class.getResource
            // resolves it.
            imageDescriptor = ImageDescriptor.createFromFile(myClass, filename);
            if(imageDescriptor!=null) {
                _imageRegistry.put(registryKey, imageDescriptor);
            }
        }
    }
}
