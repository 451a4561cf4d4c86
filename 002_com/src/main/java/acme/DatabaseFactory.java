package acme;

/**
 * The typed stores under the names one set of server files uses (the other dialect beside
 * DataAccess): each accessor hands out the same registered engine as DataAccess's accessor of that
 * family.
 */
public class DatabaseFactory {

	public static ReportSqlEngine getDataManager() { return DataAccess.typed(ReportSqlEngine.class); }
	public static UserSqlEngine getListDatabase() { return DataAccess.typed(UserSqlEngine.class); }
	public static UserSqlEngine getUserDatabase() { return DataAccess.typed(UserSqlEngine.class); }
	public static UserSqlEngine getUserUpdateDatabase() { return DataAccess.typed(UserSqlEngine.class); }
	public static SqlEngine getDatabase() { return DataAccess.getEngine(); }
	public static SqlEngine getSqlAccess() { return DataAccess.getEngine(); }
	public static FolderTree getFolderAccess() { return DataAccess.typed(FolderTree.class); }
	public static FolderTree getImportManager() { return DataAccess.typed(FolderTree.class); }
	public static FolderTree getTreeDao() { return DataAccess.typed(FolderTree.class); }
	public static RequirementEngine getRequirementEngine(short connectorIndex) { return DataAccess.getRequirementEngine(connectorIndex); }
}
