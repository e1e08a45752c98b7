package com.dranotia.es.wfb.model.navigation.paths;

/**
 * Singleton factory for navigation paths.
 */
public class PathFactory
{
    /**
     * Gets the singleton instance of this factory.
     *
     * @return The singleton instance of this factory.
     */
    public static PathFactory getInstance()
    {
        // Created eagerly when the class loads, so no locking is needed.
        return _instance;
    }

    private PathFactory()
    {
    }

    /**
     * Creates an embedded path.
     *
     * @param id The id of the new path.  This id is used for serialization within the
     *           workflow definition, so it must be unique.
     * @return The embedded path.
     */
    public Path createEmbeddedPath(String id)
    {
        // Every embedded path gets the label "Embedded"; only the id tells them apart.
        return new EmbeddedPath("Embedded", id);
    }

    /**
     * Creates a default path.
     *
     * @param id The id of the new path.  This id is used for serialization within the
     *           workflow definition, so it must be unique.
     * @return The default path.
     */
    public Path createDefaultPath(String id)
    {
        return new DefaultPath("Default", id);
    }

    /**
     * Creates a branch path with the specified user label and id.
     *
     * @param id        The id of the new path.  This id is used for serialization within the
     *                  workflow definition, so it must be unique.
     * @param userLabel The user label of the path.
     * @return The new branch path.
     */
    public Path createBranchPath(String id, String userLabel)
    {
        // Arguments are swapped here to match the BranchPath constructor order.
        return new BranchPath(userLabel, id);
    }

    private static final PathFactory _instance = new PathFactory();
}
