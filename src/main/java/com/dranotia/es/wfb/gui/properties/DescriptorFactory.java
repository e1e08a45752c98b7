package com.dranotia.es.wfb.gui.properties;

import com.dranotia.es.wfb.gui.properties.descriptor.IPropertyDescriptor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.CompositeProperty;
import com.dranotia.es.wfb.model.properties.Property;

import java.util.Hashtable;

/**
 * Factory class for implementations of interface <tt>IPropertyDescriptor</tt>.
 * This class supports associating a particular type of <tt>Property</tt>
 * object to an editor that produces a particular form of control. The name
 * of an instantiable class (that implements <tt>IPropertyDescriptor</tt>) is associated
 * with a type name, representing an implementation of <tt>Property</tt>.  
 * 
 * <p>At runtime, returns an instance of <tt>IPropertyDescriptor</tt> appropriate for a 
 * given property type.</p>
 * 
 * <p>This factory uses the name of the implementation class to create an instance.
 * It expects a public no-argument constructor.</p>
 *
 */
public class DescriptorFactory
{
  /**
   * Set only by getInstance(String); getInstance() returns null until that has been called.
   */
  static DescriptorFactory _descriptorFactory;
  
  String _basePackage;
  Hashtable<String,String> _descriptors;


  /**
   * Returns the only instance of this class for general use.
   * @return An instance of this class that can be used to retrieve
   * <tt>IPropertyDescriptor</tt> implementations
   */
  public static DescriptorFactory getInstance()
  {
    return _descriptorFactory;
  }

  /**
   * Returns an instance of this class for the given base package name.
   * It is used to assist the factory in generating fully-qualified class names
   * when only a short name is supplied to a registration method.
   * @param basePackage Fully-qualified base package name.
   * @return An instance of this class.
   */
  public static DescriptorFactory getInstance(String basePackage)
  {
    // The base package from the first call wins, and later arguments are ignored.
    if (_descriptorFactory == null)
      _descriptorFactory = new DescriptorFactory(basePackage);
    return _descriptorFactory;
  }

  
  private DescriptorFactory(String basePackage)
  {
    if (basePackage == null) throw new NullPointerException("The base package name is null.");
    _basePackage = basePackage;
    _descriptors = new Hashtable<String,String>();
  }

  /**
   * Adds an association that maps a particular property type to
   * an IPropertyDescriptor.
   * @param propertyType The type name of a property type.
   * @param descriptorName Name of an implementation of IPropertyDescriptor that
   * edits a particular type of property.
   */
  public void addDescriptorDefinition(String propertyType, String descriptorName)
  {
    if (propertyType == null) throw new NullPointerException("The property type parameter is null");
    if (descriptorName == null) throw new NullPointerException("The descriptor name parameter is null");
    String editedDescriptorName = descriptorName;
    // A name without a dot gets the base package prepended. For example, "XDescriptor" with base
    // "a.b" becomes "a.b.XDescriptor", while "c.YDescriptor" is kept as given.
    if (descriptorName.indexOf(".") == -1) editedDescriptorName = this._basePackage + "." + descriptorName;
    // Registering the same property type again replaces the earlier descriptor name.
    _descriptors.put(propertyType, editedDescriptorName);
  }

  /**
   * Returns the IPropertyDescriptor associated with a specific type of Property.
   * @param task The task that has the property, provided as context.
   * @param property The Property that needs a descriptor.
   * @return An instance of a class that implements IPropertyDescriptor.
   * @throws NullPointerException
   * @throws IllegalStateException
   */
  public IPropertyDescriptor getDescriptor(Task task, Property property)
  {
    if (task == null) throw new NullPointerException("The task parameter is null");
    if (property == null) throw new NullPointerException("The property parameter is null");
    
    String propertyType = property.getType();
    
    IPropertyDescriptor descriptor = null;
    String descriptorName = _descriptors.get(propertyType);
    
    // A composite property's own editor name always overrides the registry, even when the registry
    // has an entry. If that name is null, the lookup fails below.
    if(property instanceof CompositeProperty)
    {
      CompositeProperty compositeProperty = (CompositeProperty) property;
      descriptorName = compositeProperty.getPropertyEditor();
    }
        
    if (descriptorName != null)
    {
      Class<?> descriptorClass = null;
      try
      {
        // Needs a public no-argument constructor. A new descriptor is created on every call. Any
        // failure, such as a missing class, a failed constructor, a class that is not an
        // IPropertyDescriptor, or an exception from a setter, is rethrown as IllegalStateException
        // with the original cause.
        descriptorClass = Class.forName(descriptorName);
        descriptor = (IPropertyDescriptor) descriptorClass.newInstance();
        descriptor.setProperty(property);
        descriptor.setTask(task);
        return descriptor; 
      }
      catch (Exception e)
      {
        throw new IllegalStateException ("\nLooked up property type=[" + propertyType + "]\n" +
                                         "Found descriptor name=[" + descriptorName + "]\n" +
                                         this.toString(), e);
      }
    }
    else
    {
      // With no mapping for the type, this fails, and the message lists every registration through
      // toString.
      throw new IllegalStateException ("\nLooked up property type=[" + propertyType + "]\n" +
                                       "Found descriptor name=[" + descriptorName + "]\n" +
                                       this.toString());
    }
  }

  @Override
  public String toString()
  {
    return "DescriptorFactory:\n_basePackage='" + this._basePackage +
           "'\n_descriptors: " + _descriptors;
  }
}
