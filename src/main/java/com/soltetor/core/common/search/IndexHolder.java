/*
 * Keeps one Lucene index per Searchable runtime class, each in its own folder under a shared root,
 * and keeps one holder instance per root path. Writes build a Document from the object's getters
 * and extra maps, then replace any earlier document that has the same id term. Task writes record
 * each task's outcome through afterBuild. Reads open a fresh reader on each call, so they see only
 * committed changes. All write methods are synchronized on the holder, so writes through one
 * holder run one at a time.
 */
package com.soltetor.core.common.search;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * 索引管理:每个 Searchable 类一个索引,存放在 dir 下以类全名命名的子目录中
 */
public class IndexHolder {
	private static final Logger log = Logger.getLogger(IndexHolder.class);

	/**
	 * This one name carries three things: the stored, untokenized id term used for replace and
	 * delete, the stored value read back in find, and a numeric doc-values field used for sorting.
	 */
	private static final String FN_ID = "id";
	/**
	 * Keys are compared as strings, so two spellings of the same folder get separate holders.
	 * Access is guarded by the synchronized init method.
	 */
	private static final Map<String, IndexHolder> holders = new HashMap<String, IndexHolder>();

	private final String dir;

	private IndexHolder(String dir) {
		this.dir = dir;
	}

	/**
	 * 取得索引目录对应的管理器,同一目录共用一个
	 * @param dir 索引根目录
	 * @return
	 */
	public static synchronized IndexHolder init(String dir) {
		IndexHolder holder = holders.get(dir);
		if (holder == null) {
			holder = new IndexHolder(dir);
			holders.put(dir, holder);
		}
		return holder;
	}

	/**
	 * 添加文档到索引(同 id 的旧文档被替换)
	 * @param objs
	 * @return 索引的文档数
	 * @throws IOException
	 */
	public synchronized int add(List<? extends Searchable> objs) throws IOException {
		int count = 0;
		// Objects are grouped by runtime class. Each group then gets its own writer and one
		// commit. If a later group throws, the groups committed before it stay written.
		for (Map.Entry<Class<?>, List<Searchable>> entry : groupByClass(objs, Function.<Searchable>identity()).entrySet()) {
			try (Directory directory = FSDirectory.open(indexPath(entry.getKey()));
					IndexWriter writer = openWriter(directory)) {
				for (Searchable obj : entry.getValue()) {
					// updateDocument deletes every document that matches the id term and then adds
					// the new one. Adding an object twice therefore leaves a single copy of it.
					writer.updateDocument(idTerm(obj), toDocument(obj));
				}
				writer.commit();
				// The count grows only after a group's commit has returned.
				count += entry.getValue().size();
			}
		}
		return count;
	}

	/**
	 * 分页查询,返回按相关度(或 sort)排序的 id
	 * @param objClass
	 * @param query
	 * @param filter 过滤条件,可为 null
	 * @param sort 为 null 时按相关度
	 * @param page 页索引(0开始)
	 * @param pageSize 每页大小
	 * @return
	 * @throws IOException
	 */
	public List<Long> find(Class<? extends Searchable> objClass, Query query, Query filter, Sort sort, int page, int pageSize) throws IOException {
		List<Long> ids = new ArrayList<Long>();
		Path path = indexPath(objClass);
		// An index that has never been written yields an empty result instead of an error.
		if (!Files.isDirectory(path)) {
			return ids;
		}
		try (Directory directory = FSDirectory.open(path)) {
			if (!DirectoryReader.indexExists(directory)) {
				return ids;
			}
			try (DirectoryReader reader = DirectoryReader.open(directory)) {
				IndexSearcher searcher = new IndexSearcher(reader);
				Query q = makeQuery(query, filter);
				// Worked example: with page 2 and pageSize 10, start is 20 and max is 30. The
				// search collects the top 30 hits and the loop returns hits 20 through 29. If
				// there are only 25 hits, it returns 5 ids. If start is at or past the hit count,
				// it returns an empty list.
				int start = page * pageSize;
				int max = start + pageSize;
				TopDocs docs = (sort == null) ? searcher.search(q, max) : searcher.search(q, max, sort);
				ScoreDoc[] hits = docs.scoreDocs;
				for (int i = start; i < hits.length; i++) {
					// Only the stored id field is loaded for each hit, so no other stored fields
					// are read.
					Document doc = searcher.doc(hits[i].doc, Collections.singleton(FN_ID));
					ids.add(Long.valueOf(doc.get(FN_ID)));
				}
			}
		}
		return ids;
	}

	/**
	 * 统计命中数
	 * @param objClass
	 * @param query
	 * @param filter 过滤条件,可为 null
	 * @return
	 * @throws IOException
	 */
	public int count(Class<? extends Searchable> objClass, Query query, Query filter) throws IOException {
		Path path = indexPath(objClass);
		if (!Files.isDirectory(path)) {
			return 0;
		}
		try (Directory directory = FSDirectory.open(path)) {
			if (!DirectoryReader.indexExists(directory)) {
				return 0;
			}
			try (DirectoryReader reader = DirectoryReader.open(directory)) {
				// The count uses the same combined query that find uses, so it matches the number
				// of hits find pages through.
				return new IndexSearcher(reader).count(makeQuery(query, filter));
			}
		}
	}

	/**
	 * 执行新增索引任务
	 * @param tasks
	 * @return 成功数
	 * @throws IOException
	 */
	public synchronized int addForTask(List<IndexTask> tasks) throws IOException {
		return runTasks(tasks, false);
	}

	/**
	 * 执行更新索引任务
	 * @param tasks
	 * @return 成功数
	 * @throws IOException
	 */
	public synchronized int updateForTask(List<IndexTask> tasks) throws IOException {
		// Add and update share the non-delete path, because updateDocument inserts a document when
		// no earlier one matches the id.
		return runTasks(tasks, false);
	}

	/**
	 * 执行删除索引任务
	 * @param tasks
	 * @return 成功数
	 * @throws IOException
	 */
	public synchronized int deleteForTask(List<IndexTask> tasks) throws IOException {
		return runTasks(tasks, true);
	}

	/**
	 * 按对象类分组执行任务,提交成功的标记为已索引,其余标记为失败
	 */
	private int runTasks(List<IndexTask> tasks, boolean delete) throws IOException {
		int count = 0;
		// This has the same per-class grouping as add. The runtime class of task.object() picks
		// the index folder.
		for (Map.Entry<Class<?>, List<IndexTask>> entry : groupByClass(tasks, IndexTask::object).entrySet()) {
			List<IndexTask> done = new ArrayList<IndexTask>();
			try (Directory directory = FSDirectory.open(indexPath(entry.getKey()));
					IndexWriter writer = openWriter(directory)) {
				for (IndexTask task : entry.getValue()) {
					try {
						Searchable obj = task.object();
						if (delete) {
							writer.deleteDocuments(idTerm(obj));
						} else {
							writer.updateDocument(idTerm(obj), toDocument(obj));
						}
						// A task counts as done only when the writer has accepted it. It is not
						// reported until the commit succeeds.
						done.add(task);
					} catch (Exception e) {
						log.error("Index task " + task.getIndexId() + " failed.", e);
						// A task that fails on its own is marked as a failure at once, and the
						// rest of its group still runs.
						task.afterBuild(IndexKit.INDEX_STATUS.failure.value());
					}
				}
				writer.commit();
			} catch (IOException e) {
				// An IOException thrown while opening, committing or closing the writer fails the
				// whole group. Every task accepted so far is marked as a failure instead of
				// indexed.
				log.error("Index tasks of " + entry.getKey().getName() + " failed.", e);
				for (IndexTask task : done) {
					task.afterBuild(IndexKit.INDEX_STATUS.failure.value());
				}
				continue;
			}
			// Tasks are marked indexed only after the commit and the writer close have both
			// completed without an IOException.
			for (IndexTask task : done) {
				task.afterBuild(IndexKit.INDEX_STATUS.indexed.value());
			}
			count += done.size();
		}
		return count;
	}

	/**
	 * 按 Searchable 对象的类分组,保持原顺序
	 */
	private static <T> Map<Class<?>, List<T>> groupByClass(List<? extends T> items, Function<T, Searchable> objOf) {
		// A LinkedHashMap keeps the classes in the order they first appear, and keeps each group's
		// items in their original order.
		Map<Class<?>, List<T>> groups = new LinkedHashMap<Class<?>, List<T>>();
		for (T item : items) {
			Class<?> clazz = objOf.apply(item).getClass();
			List<T> group = groups.get(clazz);
			if (group == null) {
				group = new ArrayList<T>();
				groups.put(clazz, group);
			}
			group.add(item);
		}
		return groups;
	}

	private Path indexPath(Class<?> clazz) {
		// The folder is the root dir joined with the fully qualified class name, so each subclass
		// gets its own index.
		return Paths.get(dir, clazz.getName());
	}

	private static IndexWriter openWriter(Directory directory) throws IOException {
		// This is the same analyzer type SearchHelper uses to split keywords, so stored text and
		// query words are segmented the same way.
		return new IndexWriter(directory, new IndexWriterConfig(new SmartChineseAnalyzer()));
	}

	private static Term idTerm(Searchable obj) {
		return new Term(FN_ID, String.valueOf(obj.getId()));
	}

	private static Query makeQuery(Query query, Query filter) {
		if (filter == null) {
			return query;
		}
		// MUST makes the query decide the score, and FILTER narrows the matches without changing
		// it.
		return new BooleanQuery.Builder().add(query, BooleanClause.Occur.MUST)
				.add(filter, BooleanClause.Occur.FILTER).build();
	}

	/**
	 * 生成文档:id(可按词删除、可排序),存储字段,分词索引字段(带 boost),扩展字段
	 */
	private static Document toDocument(Searchable obj) {
		Document doc = new Document();
		doc.add(new StringField(FN_ID, String.valueOf(obj.getId()), Field.Store.YES));
		doc.add(new NumericDocValuesField(FN_ID, obj.getId()));
		// Values from storeFields are stored for retrieval but not indexed. Getters that return
		// null add no field.
		List<String> storeFields = obj.storeFields();
		if (storeFields != null) {
			for (String fn : storeFields) {
				Object value = readField(obj, fn);
				if (value != null) {
					doc.add(new StoredField(fn, String.valueOf(value)));
				}
			}
		}
		// Every indexed text field carries the object's boost, so the boost applies to the whole
		// object, not to single fields.
		List<String> indexFields = obj.indexFields();
		if (indexFields != null) {
			for (String fn : indexFields) {
				Object value = readField(obj, fn);
				if (value != null) {
					doc.add(textField(fn, String.valueOf(value), obj.boost()));
				}
			}
		}
		Map<String, String> storeDatas = obj.extendStoreDatas();
		if (storeDatas != null) {
			for (Map.Entry<String, String> entry : storeDatas.entrySet()) {
				if (entry.getValue() != null) {
					doc.add(new StoredField(entry.getKey(), entry.getValue()));
				}
			}
		}
		Map<String, String> indexDatas = obj.extendIndexDatas();
		if (indexDatas != null) {
			for (Map.Entry<String, String> entry : indexDatas.entrySet()) {
				if (entry.getValue() != null) {
					doc.add(textField(entry.getKey(), entry.getValue(), obj.boost()));
				}
			}
		}
		return doc;
	}

	private static Field textField(String name, String value, float boost) {
		// Store.NO makes the text searchable but not retrievable from the document.
		Field field = new TextField(name, value, Field.Store.NO);
		field.setBoost(boost);
		return field;
	}

	/**
	 * 通过 getXxx 方法读取字段 xxx 的值
	 */
	private static Object readField(Searchable obj, String name) {
		// For example, the name "title" calls the public no-argument method getTitle. An empty
		// name throws StringIndexOutOfBoundsException. A failing getter reaches the caller as an
		// IllegalArgumentException.
		String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		try {
			Method method = obj.getClass().getMethod(getter);
			return method.invoke(obj);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot read field " + name + " of " + obj.getClass().getName(), e);
		}
	}
}
