/*
 * Stores one image as a task property and moves it between user files, save files and validation.
 * setValue turns a filename into an image value through ImagePropertyValueBuilder, or accepts a
 * ready ImagePropertyValue from a save file. restoreValue rebuilds the value from saved bytes, and
 * getSaveFileEntry writes those bytes out under a path built from the task id, property id and
 * format name. Validation merges the errors the owning task records for this property with a
 * required-not-set error kept here. setTask must be called first for save entries, task errors or
 * the workflow's modified flag to take effect.
 */
package com.dranotia.es.wfb.model.properties;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.AttributeSet;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.variables.Variable;
import com.dranotia.es.wfb.saveFile.SaveFileEntry;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

public class ImageProperty extends PropertyBase
{
   private WBLogger      _logger         = WBLogger.getInstance(ImageProperty.class);
   private String        _filename       = null;
   private String        _id;                                           // format: <scan_prop_id>.<scan_button_id>
   /**
    * Empty until setExportNode is called; getExportNode can strip its first path segment.
    */
   private String        _exportNode     = "";
   private PropertyGroup _propertyGroup;

   /**
    * Holds one flag per Property.Attrs value; the constructor and setRequired write IS_REQUIRED,
    * and hasAttribute reads any flag from here.
    */
   private AttributeSet<Property.Attrs> _attributes   = new AttributeSet<Property.Attrs>(Property.Attrs.values());

   /**
    * Holds the lowercase format name, not the enum; the constructor replaces "jpg" with
    * getFormatName(format), and the name becomes both the file extension and the suffix of the
    * save-file path.
    */
   protected String           _imageFormat    = "jpg";
   /**
    * Null until setTask is called; while it is null, getSaveFileEntry returns null,
    * getValidationErrors returns an empty list and setValue skips the modified flag.
    */
   private Task               _owningTask      = null;

   private boolean            _verbose         = false;

   /**
    * Null means no image: valueIsDefault then returns true, and validate reports a required
    * property as unset.
    */
   private ImagePropertyValue     _value            = null;

   /**
    * Holds errors kept by this property alone; addValidationError appends to it and each validate
    * call clears it first.
    */
   private final List<ValidationError> _validationErrors = Lists.newArrayList();
   
   private static final String GIF_NAME     = "gif";
   private static final String JPG_NAME     = "jpg";
   /**
    * Accepted only as input to stringToFormat, where it maps to JPG; getFormatName never returns
    * it.
    */
   private static final String JPEG_NAME    = "jpeg";
   private static final String SVG_NAME     = "svg";
   private static final String PNG_NAME     = "png";
   
   public
   enum ImageFormat
   {
      GIF, JPG, PNG, SVG
   };
   
   /**
    * PNG has no case of its own and falls to the default branch, so it gives "png"; a null
    * argument makes the switch throw NullPointerException.
    */
   public static String
   getFormatName
   (
      ImageFormat fmt
   )
   {
      String result;

      switch (fmt)
      {
      case GIF:
         result = GIF_NAME;
         break;
         
      case JPG:
         result = JPG_NAME;
         break;
         
      case SVG:
         result = SVG_NAME;
         break;
         
      default:
         result = PNG_NAME;
         break;
      }
      
      return result;
   }

   /**
    * Matching ignores case, so "JPEG" and "jpg" both give JPG. An unrecognised name gives null,
    * which ImagePropertyValueBuilder.load reports as an unsupported format, and a null name throws
    * NullPointerException.
    */
   public static
   ImageFormat stringToFormat
   (
      String fmt
   )
   {
      if (fmt.equalsIgnoreCase(GIF_NAME))
      {
         return ImageFormat.GIF;
      }
      else if (fmt.equalsIgnoreCase(JPG_NAME))
      {
         return ImageFormat.JPG;
      }
      else if (fmt.equalsIgnoreCase(JPEG_NAME))
      {
         return ImageFormat.JPG;
      }
      else if (fmt.equalsIgnoreCase(SVG_NAME))
      {
         return ImageFormat.SVG;
      }
      else if (fmt.equalsIgnoreCase(PNG_NAME))
      {
         return ImageFormat.PNG;
      }
      
      return null;
   }
   
   /**
    * super.clone copies fields shallowly, so the copy and the original share one value object
    * rather than separate image bytes.
    */
   @Override
   public ImageProperty
   clone
   (
   )
   throws CloneNotSupportedException
   {
      ImageProperty property = (ImageProperty)super.clone();
      property._value = _value;
      property.setExportNode(_exportNode);
      return property;
   }

   public PropertyValue getValue()
   {
      return _value;
   }

   /**
    * Returns null unless both a task and a value are present. For task "t1", id "img.logo" and
    * format "jpg" the path is "t1/img.logo.jpg"; the bytes come from getValueAsByteArray, which
    * hands out a copy.
    */
   public
   SaveFileEntry
   getSaveFileEntry
   (
   )
   {
      if (null == _owningTask) return null;

      String parentTaskId = _owningTask.getTaskId();

      if (null == _value) return null;

      //
      // format: <task_id>/<image_property_id>.<image_format>
      //
      SaveFileEntry entry = new SaveFileEntry(parentTaskId,
                                              _id,
                                              parentTaskId + "/" + _id + "." + _imageFormat,
                                              _value.getValueAsByteArray());
      return entry;
   }

   /**
    * A StringPropertyValue or an ImagePropertyValue replaces the value; any other value type
    * leaves it as is but still reaches the modified-flag step below.
    */
   @Override
   public void setValue(PropertyValue value)
   {
      if (value instanceof StringPropertyValue)
      {
         //
         // The image property is currently stored as a filename in a string value
         // object.  When restoring from a save file we would get
         // an ImagePropertyValue created from the image contents
         //
         String newfile = value.getValueAsString();
         ImagePropertyValue imgValue = null;
         try
         {
            // The builder's default style is Bordered and no format is set here, so the result is
            // a bordered value built from the opened file with format PNG; a missing file throws
            // at source, before build runs.
            ImagePropertyValueBuilder builder = new ImagePropertyValueBuilder();
            builder.source(newfile);
            imgValue = builder.build();
            // Both fields change only after build succeeds, so an IOException leaves the previous
            // value and filename in place and returns before the workflow is marked modified.
            _value = imgValue;
            _filename = newfile;
         } catch (IOException e)
         {
            e.printStackTrace();
            return;
         }
      }
      else if (value instanceof ImagePropertyValue)
      {
         ImagePropertyValue imgValue = (ImagePropertyValue) value;
         _value = imgValue;
         _filename = "";  // empty string means this value was loaded from a save file
                          // and not a user selecting a file name, and so there is no
                          // file name.  Do not leave this string empty normally,
                          // storing it as the empty string is only to be done when an
                          // image is being loaded from a save file.  if image value
                          // is being loaded from a save file, the _value member
                          // will be non-null, so the empty string is a signal that
                          // there is no image file name, but when the value member
                          // is null, it means that the default value will be taken.
      }
      
      // Marking the workflow modified needs an owning task; without one the value still changes
      // but nothing is flagged.
      Task task = getTask();
      if (task != null)
      {
         _logger.debug("The '" + this + "' property changed value.",
                       Trail.OTHER);
         task.getWorkflow().setWorkflowModified(true);
      }
   }

   /**
    * load picks the format from the bytes through ImageIO and fails on unreadable or unsupported
    * data. The error is only logged, the old value stays, and _filename is never touched here.
    */
   @Override
   public
   void restoreValue(byte[] data)
   {
      try
      {
         ImagePropertyValueBuilder builder = new ImagePropertyValueBuilder();
         builder.load(data);
         _value = builder.build();
      }
      catch (IOException e)
      {
         _logger.debug(e.toString(), Trail.OTHER);
      }
   }

   /**
    * The required flag goes straight into the attribute set, and the format enum is stored as its
    * name, so JPG becomes "jpg".
    */
   public
   ImageProperty
   (
      String        id,
      boolean       required,
      PropertyGroup propertyGroup,
      ImageFormat   format
   )
   {
      _id            = id;
      _propertyGroup = propertyGroup;
      _attributes.setAttribute(Attrs.IS_REQUIRED, required);
      _imageFormat = getFormatName(format);

      if (_verbose)
      {
         _logger.debug("ImageIO supported file types: ", Trail.OTHER);
         String[] fileSuffixes = ImageIO.getReaderFormatNames();
         for (int i = 0; i < fileSuffixes.length; i++)
         {
            _logger.debug(fileSuffixes[i], Trail.OTHER);
         }
      }
   }

   @Override
   public String getCategoryId()
   {
      return _propertyGroup.getLabel();
   }

   @Override
   public PropertyGroup getPropertyGroup()
   {
      return _propertyGroup;
   }

   @Override
   public PropertyValue getDefaultValue()
   {
      return getValue();   // TODO: implement default value properly
   }

   //
   // PROPERTY MAY HAVE ONLY ONE VALUE
   //
   @Override
   public int getIncrement()
   {
      return -1;
   }

   //
   // PROPERTY MAY HAVE ONLY ONE VALUE
   //
   @Override
   public int getMax()
   {
      return 0;
   }

   @Override
   public int getMaxVectorSize()
   {
      return 1;
   }

   @Override
   public int getMin()
   {
      return 0;
   }

   @Override
   public int getMinLength()
   {
      return 0;
   }

   @Override
   public String getId()
   {
      return _id;
   }

   //
   // ex: _id=_plugins_scan_.scan_button_1_3.locationIcon
   //     getExportId() returns ".locationIcon"
   //
   @Override
   public String getExportId()
   {
      int idx = _id.lastIndexOf('.');

      // An id without a dot is returned whole; otherwise the returned suffix keeps its leading
      // dot.
      if (-1 == idx) return _id;

      return _id.substring(idx);
   }

   //
   // default implementation; may be overloaded
   //
   @Override
   public String getExportNode
   (
      boolean getFullPath
   )
   {
      if (getFullPath) return _exportNode;

      int slashIndex = _exportNode.indexOf("/");
      if (-1 != slashIndex)
      {
         return _exportNode.substring(slashIndex + 1);
      }
      else
      {
         return _exportNode;
      }
   }

   public String getFileExtension()
   {
      return _imageFormat;
   }

   @Override
   public int getMaxLength()
   {
      return 0;   // no maximum length for image value
   }

   //
   // DOES NOT HAVE MULTIPLE LINES
   //
   @Override
   public int getMaxLines()
   {
      return -1;
   }

   @Override
   public Variable getPairedVariable()
   {
      return null;
   }

   @Override
   public Collection<PossibleValue> getPossibleValues()
   {
      return null;
   }

   @Override
   public String getType()
   {
      return "image";
   }

   /**
    * Builds a new Vector on each call from the owning task's errors, keeping only
    * PropertyValueError entries whose property equals this one. Errors in _validationErrors are
    * not included, so hasValidationErrors sees only the task's errors.
    */
   @Override
   public Collection<ValidationError> getValidationErrors()
   {
      Vector<ValidationError> errors = new Vector<ValidationError>();

      if (null == _owningTask) return errors;

      for (ValidationError err : _owningTask.getPropertyErrors())
      {
         if (err instanceof PropertyValueError)
         {
            PropertyValueError pve = (PropertyValueError)err;

            if (pve.getProperty().equals(this))
            {
               errors.add(err);
            }
         }
      }

      return errors;
   }

   @Override
   public String getValidationMessage()
   {
      return "validation.requiredNotSet";
   }

   /**
    * Gives "" both when no file was chosen and after a save-file load, which sets the filename to
    * "".
    */
   @Override
   public String getValueAsString()
   {
      if (null == _filename)
      {
         return "";
      }
      
      return _filename;
   }

   @Override
   public Vector<Variable> getVariablesReferenced()
   {
      return new Vector<Variable>();
   }

   @Override
   public boolean isRequired()
   {
      return hasAttribute(Attrs.IS_REQUIRED);
   }

   @Override
   public void setRequired
   (
      boolean required
   )
   {
      _attributes.setAttribute(Attrs.IS_REQUIRED, required);
   }

   /**
    * Clearing first drops anything added through addValidationError since the last call. The
    * required check adds code 1 with key "validation.requiredNotSet", and the merge skips entries
    * already present by equals, so an error held by both the task and this property appears once.
    */
   @Override
   public Collection<ValidationError> validate()
   {
      _validationErrors.clear();

      if ((null == _value) &&
          (hasAttribute(Attrs.IS_REQUIRED)))
      {
         _validationErrors.add(
            new PropertyValueError(this,
                                   1,
                                   "validation.requiredNotSet"));
      }
      
      // The result holds the task's errors for this property plus the errors held here.
      Collection<ValidationError> errors = getValidationErrors();
      for (ValidationError err : _validationErrors)
      {
         if (!errors.contains(err)) errors.add(err);
      }
      return errors;
   }

   /**
    * An added error lasts only until the next validate call clears the list.
    */
   @Override
   public void addValidationError(ValidationError validationError) 
   {
	  _validationErrors.add(validationError);	   
   }

   @Override
   public boolean hasValidationErrors() 
   {
      return !getValidationErrors().isEmpty();
   }

   //
   // value is "default" unless explicity set by a value declaration
   //
   @Override
   public boolean valueIsDefault()
   {
      // Any non-null value counts as explicitly set, including one restored from a save file.
      if (null == _value) return true;
      return false;
   }

   @Override
   public
   boolean hasAttribute
   (
      Attrs attribute
   )
   {
      return _attributes.getAttribute(attribute);
   }

   @Override
   public boolean hasBoxDefault()
   {
      return hasAttribute(Attrs.HAS_BOX_DEFAULT);
   }

   @Override
   public String getFilter()
   {
      return null;
   }

   @Override
   public String getUserLabel()
   {
      return "";
   }

   @Override
   public void setExportNode
   (
      String exportNode
   )
   {
      _exportNode = exportNode;
   }

   public void setPropertyGroup
   (
      PropertyGroup propertyGroup
   )
   {
      _propertyGroup = propertyGroup;
   }

   //
   // IMAGE VALUE IS NEVER A PASSWORD
   //
   @Override
   public boolean isPassword()
   {
      return false;
   }

   @Override
   public boolean isVectoredProperty()
   {
      return false;
   }

   /**
    * getPairedVariable always returns null here, and this setter always throws.
    */
   @Override
   public void setPairedVariable(Variable v)
   {
      throw new IllegalStateException("attempt to set paired variable on property without user variable");
   }

   @Override
   public PropertyValue getDefaultValue
   (
      DefaultValueType type
   )
   {
      return null;
   }

   @Override
   public String getDynamicValue()
   {
      return null;
   }

   @Override
   public void setDynamicValue(String newValue)
   {
   }

   /**
    * getSaveFileEntry, getValidationErrors and setValue all depend on the task set here; passing
    * null detaches it.
    */
   @Override
   public void setTask
   (
      Task task
   )
   {
      _owningTask = task;
   }

   @Override
   public void removeVariable(Variable var)
   {
   }

   public
   void setVerboseDebug
   (
      boolean enableDebugMessages
   )
   {
      _verbose = enableDebugMessages;
   }

   @Override
   public Task getTask()
   {
      return _owningTask;
   }

}
