package com.dranotia.es.wfb.model.navigation;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.license.Validatable;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;
import com.dranotia.es.wfb.model.navigation.conditionals.EqualsConditional;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.navigation.paths.PathFactory;
import com.dranotia.es.wfb.model.tasks.WorkflowException;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Routes a task node to its next nodes through a default path plus conditional paths keyed by id,
 * and collects validation errors about that routing.
 */
public class NodeNavigator implements Validatable
{
	public NodeNavigator(TaskNode owningNode)
	{
		_owningNode = owningNode;
		
		// The default path always exists and is never put in the path map; removing it only clears
		// its next node.
		_defaultNodeNavigationPath = PathFactory.getInstance().createDefaultPath("default");
		_defaultNodeNavigationPath.setOwningNavigator(this);
	}
	private final TaskNode _owningNode;
	
	public TaskNode getOwningNode()
	{
		return _owningNode;
	}
	
	/**
	 * Adds the path to this node's collection/list of paths 
	 * @param path
	 */
	public void addPath (Path path) throws NavigatorConfigurationException
	{
		// Conditional paths need a source variable because their conditionals compare against its
		// values.
		if (_navigationSourceVariable == null)
		{
			throw new NavigatorConfigurationException("Cannot add a branch without a branch source variable.");
		}
		
		assignNavigatorToPath(path);
		// Map insertion order is kept, so paths are returned in the order they were added; an
		// existing id is replaced.
		_pathMap.put(path.getId(), path);
	}
	
	private void assignNavigatorToPath(Path path)
	{
		path.setOwningNavigator(this);
	}
	
	private void removeNavigatorFromPath(Path path)
	{
		path.setOwningNavigator(null);
	}
	
	/**
	 * Returns this node's default path.
	 */
	public Path getDefaultPath()
	{
		return _defaultNodeNavigationPath;
	}
	
	/**
	 * Removes the default path from this node by setting its next (child) node to null.
	 */
	public void removeDefaultPath()
	{
		_defaultNodeNavigationPath.setNextNode(null);
	}

	/**
	 * Removes the conditional path with the given id from this node. If the id belongs to the default
	 * path, only its next node reference is set to null; the default path itself remains.
	 */
	public void removePath (String pathId)
	{
		if (_pathMap.containsKey(pathId))
		{
			// Clear the path's back-reference before dropping it so a removed path no longer
			// points at this navigator.
			removeNavigatorFromPath(getPath(pathId));
			_pathMap.remove(pathId);
		}
		else if (_defaultNodeNavigationPath != null && _defaultNodeNavigationPath.getId().equals(pathId))
		{
			removeDefaultPath();
		}
	}
	
	public void removePath (Path path)
	{
		removePath(path.getId());
	}
	
	/**
	 * Returns the matching path from this node's collection/list.
	 * @param pathId The id of the path of interest
	 * @return The path with the given id or null if this node has no such path
	 */
	public Path getPath (String pathId)
	{
		Path path = _pathMap.get(pathId);
		
		// Falls back to the default path, so callers can look up both kinds of path by id.
		if (path == null && _defaultNodeNavigationPath.getId().equals(pathId))
		{
			path = _defaultNodeNavigationPath;
		}
		
		return path;
	}
	
	/**
	 * Returns all of this navigator's conditional paths.
	 * @return An unmodifiable collection of the paths in which conditionals must be evaluated.
	 */
	public Collection<Path> getConditionalPaths()
	{
		return Collections.unmodifiableCollection(_pathMap.values());
	}
	
	/**
	 * Returns all of the paths in this navigator: the conditional paths, plus the default path
	 * when it leads to a next node.
	 * @return List of all paths
	 */
	public Collection<Path> getAllPaths()
	{
		// Copies into a new list, so callers may change the result without touching the map.
		List<Path> paths = Lists.newArrayList(getConditionalPaths());
		
		if (_defaultNodeNavigationPath.getNextNode() != null)
		{
			paths.add(_defaultNodeNavigationPath);
		}
		
		return paths;
	}
	
	
	/**
	 * Registers a variable as the source of this branch node's navigation decisions.
	 * @param variable
	 */
	public void setNavigationSourceVariable (Variable variable) throws NavigatorConfigurationException
	{
		// Null is accepted and clears the source; a non-null variable must be branchable.
		if (variable == null || variable.isBranchable())
		{
			Variable currentSource = _navigationSourceVariable;
			_navigationSourceVariable = variable;
			
			// Reset dependencies if either the new or the current variable is null, or the two differ.
			if (_navigationSourceVariable == null || currentSource == null
					|| !_navigationSourceVariable.equals(currentSource))
			{
				resetSourceVariableDependencies();
			}
		}
		else
		{
			throw new NavigatorConfigurationException("Variable " + variable.getLabel() + " is not a valid branch source.");
		}
	}
	
	/**
	 * @return The variable which determines this navigator's current type, and path behavior.
	 */
	public Variable getNavigationSourceVariable()
	{
		return _navigationSourceVariable;
	}
	
	/**
	 * @return The type of navigation associated with the current state of this navigator.
	 * @see NAVIGATION_TYPE
	 */
	public NAVIGATION_TYPE getNavigationType()
	{
		NAVIGATION_TYPE type;
		
		if (_navigationSourceVariable == null)
		{
			if (_defaultNodeNavigationPath != null && _defaultNodeNavigationPath.getNextNode() != null)
			{
				type = NAVIGATION_TYPE.LINEAR;
			}
			else
			{
				type = NAVIGATION_TYPE.END;
			}
		}
		else if (_sourcePossibleValues.isEmpty())
		{
			// Source variable does not supply possible values, so the branch type is dynamic.
			type = NAVIGATION_TYPE.DYNAMIC_VALUE_BRANCH;
		}
		else
		{
			type = NAVIGATION_TYPE.FINITE_VALUE_BRANCH;
		}
		
		return type;
	}
	
	/**
	 * @param conditional The conditional to add to the indicated path.
	 * @param desiredPath The path the indicated conditional should be applied onto.
	 */
	public void addConditionalToPath (Conditional conditional, Path desiredPath) throws NavigatorConfigurationException
	{
		// Only paths held by this navigator, the default path included, may have conditionals
		// added or removed.
		throwIfPathNotFound(desiredPath);
		
		desiredPath.addConditional(conditional);
	}
	
	/**
	 * @param conditional The conditional to remove from the indicated path.
	 * @param desiredPath The path the indicated conditional will be removed from.
	 */
	public void removeConditionalFromPath (Conditional conditional, Path desiredPath) throws NavigatorConfigurationException
	{
		throwIfPathNotFound(desiredPath);
		
		desiredPath.removeConditional(conditional);
	}
	
	private void throwIfPathNotFound (Path path) throws NavigatorConfigurationException
	{
		if (getPath(path.getId()) == null)
		{
			throw new NavigatorConfigurationException("The given path is not currently assigned to this node.");
		}
	}

	/**
	 * @return The synthetic source conditionals, which represent possible values of the source variable
	 * that must be mapped to specific paths (only present in a finite value branch configuration),
	 * together with all conditionals assigned to the conditional paths.
	 */
	public Collection<Conditional> getConditionals()
	{
		// A linked set keeps source conditionals first and drops duplicates, relying on
		// Conditional equality.
		Set<Conditional> conditionals = Sets.newLinkedHashSet();
		conditionals.addAll(getSourceConditionals());
		
		for (Path path : _pathMap.values())
		{
			conditionals.addAll(path.getConditionals());
		}
		
		return conditionals;
	}
	
	private Set<Conditional> getSourceConditionals()
	{
		Set<Conditional> conditionals = Sets.newLinkedHashSet();
		
		// Source conditionals exist only for finite value branches; for any other type this set is
		// empty.
		if (getNavigationType() == NAVIGATION_TYPE.FINITE_VALUE_BRANCH)
		{
			for (String value : _sourcePossibleValues)
			{
				// One equals conditional per possible value, for example values "A" and "B" give
				// two conditionals that each must be mapped to a path.
				conditionals.add(new EqualsConditional(value));
			}
		}
		
		return conditionals;
	}
	
	/**
	 * Removes all conditionals from the conditional paths and refreshes the source conditionals,
	 * so that conditionals are not "orphaned" when the source variable changes.
	 */
	private void resetSourceVariableDependencies()
	{
		for (Path path : _pathMap.values())
		{ 
			path.removeAllConditionals();
		}

		refreshSourceConditionals();
	}
	
	/**
	 * Updates the current source conditional set after changes have been made to the source variable.
	 * Source conditionals are those conditionals that represent possible values for a finite value source.
	 * These conditionals must be mapped to paths. Any conditionals associated with the previous
	 * source variable that are no longer applicable will be removed from the mapped paths.
	 */
	public void refreshSourceConditionals()
	{
		// The type is read before the values are cleared, because clearing can change it.
		NAVIGATION_TYPE previousType = getNavigationType();
		
		_sourcePossibleValues.clear();
		
		if (_navigationSourceVariable != null)
		{
			NavigatorSourceVariableAdapter adapter = NavigatorSourceVariableAdapterFactory.getVariableAdapter(_navigationSourceVariable);
			_sourcePossibleValues = Lists.newArrayList(adapter.getPossibleValues());
		}
		
		// Pruning also runs when the type just stopped being finite, so conditionals for old
		// values are removed.
		if (getNavigationType() == NAVIGATION_TYPE.FINITE_VALUE_BRANCH || previousType == NAVIGATION_TYPE.FINITE_VALUE_BRANCH)
		{
			Set<Conditional> sourceConditionals = getSourceConditionals();
			
			for (Path path : _pathMap.values())
			{
				// Removals are gathered first so the path's conditionals are not changed while
				// being iterated.
				Set<Conditional> conditionalsToRemove = Sets.newHashSet();
				
				for (Conditional conditional : path.getConditionals())
				{
					if (!sourceConditionals.contains(conditional))
					{
						conditionalsToRemove.add(conditional);
					}
				}
				
				for (Conditional conditional : conditionalsToRemove)
				{
					path.removeConditional(conditional);
				}
			}
		}
	}
	
	@Override
	public Collection<ValidationError> validate()
	{
		// Errors are rebuilt on every call; earlier results are discarded.
		_validationErrors.clear();
		
		validateSourceVariable();
		
		validatePaths();
		
		validateConditionalMapping();
		
		return getValidationErrors();
	}
	
	/**
	 * - if the source variable exists and belongs to a task, that task's branch source validation errors are collected.
	 * - if this navigator has paths and its source variable is missing or not among the owning node's
	 * 		available variables, then it is considered an error.
	 */
	private void validateSourceVariable()
	{
		if (getNavigationSourceVariable() != null)
		{
			Task sourceTask = getNavigationSourceVariable().getTask();
			
			if (sourceTask != null)
			{
				_validationErrors.addAll(sourceTask.validateAsBranchSource());
			}
		}
		
		// A navigator without conditional paths needs no source variable, so no error is reported
		// then.
		if (!_pathMap.isEmpty())
		{
			try
			{
				boolean hasValidVariable = false;
				if (getNavigationSourceVariable() != null)
				{
					// The source must be reachable from the owning node, not merely set.
					Set<Variable> availableVariables = getOwningNode().getAvailableVariables();
					if (availableVariables.contains(getNavigationSourceVariable()))
					{
						hasValidVariable = true;
					}
				}
				
				if (!hasValidVariable)
				{
					_validationErrors.add(new NavigationValidationError(getOwningNode(), NavigationValidationError.TYPE.NO_SOURCE_VARIABLE));
				}
			}
			catch (WorkflowException e)
			{
				// TODO Handle this properly
				e.printStackTrace();
			}
		}
	}
	
	private void validatePaths()
	{
		for (Path path : _pathMap.values())
		{
			_validationErrors.addAll(path.validate());
		}
	}
	
	private void validateConditionalMapping()
	{
		Set<Conditional> mappedConditionals = Sets.newHashSet();
		
		for (Path path : _pathMap.values())
		{
			mappedConditionals.addAll(path.getConditionals());
		}
		
		// Every possible value of a finite source must be mapped to some path, or a NOT_MAPPED
		// error is added per value.
		for (Conditional conditional : getSourceConditionals())
		{
			if (!mappedConditionals.contains(conditional))
			{
				_validationErrors.add(new ConditionalNavigationValidationError(getOwningNode(), conditional, ConditionalNavigationValidationError.TYPE.NOT_MAPPED));
			}
		}
	}
	
	@Override
	public boolean hasValidationErrors()
	{
		return !_validationErrors.isEmpty();
	}
	
	@Override
	public Collection<ValidationError> getValidationErrors()
	{
		return Collections.unmodifiableCollection(_validationErrors);
	}
	
	private final Map<String, Path> _pathMap = Maps.newLinkedHashMap();
	
	private Variable _navigationSourceVariable;
	
	private final Path _defaultNodeNavigationPath;
	
	private List<String> _sourcePossibleValues = Lists.newArrayList();
	
	private final List<ValidationError> _validationErrors = Lists.newArrayList();
	
	/**
	 * isMultiExit marks the types that can leave a node by more than one path.
	 */
	public static enum NAVIGATION_TYPE
	{
		INVALID (false),
		LINEAR (false),
		FINITE_VALUE_BRANCH (true),
		DYNAMIC_VALUE_BRANCH (true),
		END (false);
		
		private final boolean _isMultiExit;
		
		private NAVIGATION_TYPE (boolean isMultiExit)
		{
			_isMultiExit = isMultiExit;
		}
		
		public boolean isMultiExit()
		{
			return _isMultiExit;
		}
	}
}
