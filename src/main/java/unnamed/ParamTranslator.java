/*
 * Converts MessageParams trees between a local and a remote naming. Node names go through an alias
 * map and param names through a legacy map, while boolean values switch between "1"/"0" locally
 * and "true"/"false" remotely. A subclass fills the maps and key lists in initMappings, after
 * which the constructor derives the two reverse maps once; toRemote reads the reverse maps and
 * toLocal the forward ones. mergeInto and mergeMissing copy values or missing entries from one
 * tree into another and change the destination in place.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 协议参数转换器，在本地协议(local)与远程协议(remote)之间转换参数名称及布尔值。
 * 子类在initMappings中填写映射规则。
 */
public abstract class ParamTranslator {

  /**
   * Node-name map from remote name to local name, as toLocal applies it.
   */
  private ConcurrentHashMap aliasMap;

  /**
   * Param-name map in the same remote-to-local direction.
   */
  private ConcurrentHashMap legacyAliasMap;

  /**
   * Inverse of aliasMap, read only by toRemote.
   */
  private ConcurrentHashMap reverseAliasMap;

  /**
   * Inverse of legacyAliasMap, read only by toRemote.
   */
  private ConcurrentHashMap legacyReverseMap;

  /**
   * Remote child names whose single param toLocal keeps as a child node holding the value, instead
   * of as a flat param.
   */
  private ArrayList singleValueKeys;
  
  /**
   * Node or param names whose "1"/"0" values toRemote leaves unconverted.
   */
  private ArrayList ignoredKeys;

  /**
   * merge时，如源参数名在此列表中，目标参数的子节点将被清空并由源参数的子节点替换。
   */
  private ArrayList removeKeys;

  public ParamTranslator() {
    aliasMap = new ConcurrentHashMap();
    legacyAliasMap = new ConcurrentHashMap();
    reverseAliasMap = new ConcurrentHashMap();
    legacyReverseMap = new ConcurrentHashMap();
    singleValueKeys = new ArrayList();
    ignoredKeys = new ArrayList();
    removeKeys = new ArrayList();
    // initMappings runs before any subclass field initializers, so an override should fill the
    // maps through the getters. The reverse maps are built once right after, so forward entries
    // added later are never seen by toRemote.
    initMappings();
    buildReverseMappings();
  }

  /**
   * Subclasses fill the mappings here.
   */
  protected void initMappings() {
  }

  /**
   * Builds the reverse maps from the alias maps.
   */
  private void buildReverseMappings() {
    // If two keys share one value, whichever the map iterates last wins in the reverse map.
    Iterator iterator = aliasMap.keySet().iterator();
    while (iterator.hasNext()) {
      String shortName = ( (String) iterator.next());
      String fullName = resolveAlias(shortName);
      reverseAliasMap.put(fullName, shortName);
    }

    iterator = legacyAliasMap.keySet().iterator();
    while (iterator.hasNext()) {
      String shortName = ( (String) iterator.next());
      String fullName = resolveLegacyAlias(shortName);
      legacyReverseMap.put(fullName, shortName);
    }

  }

  /**
   * Converts local params to the remote protocol.
   */
  public final MessageParams toRemote(final MessageParams localP) {
    String name = localP.getName();
    // An unmapped name comes back unchanged, and that equality is the test for whether this node
    // converts.
    String tmpAlias = resolveReverseAlias(name);
    MessageParams remoteP = null;
    if (!name.equals(tmpAlias)) {
      remoteP = new MessageParams(tmpAlias);
    }
    else {
      // An unmapped node is returned as the same object, with none of its params or children
      // converted.
      return localP;
    }
    final String remoteName = tmpAlias;
    // value
    String vlu = localP.getValue();
    // A non-empty node value travels as a param named "value".
    if (vlu.length() > 0) {
      remoteP.put("value", vlu);
    }
    List params = localP.getParams();
    for (Object o1 : params) {
      MessageParam p = (MessageParam) o1;
      String childName = p.getName();
      String childValue = p.getValue();
      tmpAlias = childName;
      // The legacy reverse map is tried first, and a hit keeps the entry a param under the new
      // name. Otherwise the node reverse map may turn it into a child node, and a param matching
      // neither is dropped. Example: with "a"→"x" in the legacy reverse map, local a="1" becomes
      // remote x="true".
      String legacyAlias = (String) legacyReverseMap.get(tmpAlias);
      tmpAlias = legacyAlias != null ? legacyAlias : tmpAlias;

      if (!childName.equals(tmpAlias)) {
        // 忽略列表中的字段不做布尔值转换
        if (!ignoredKeys.contains(remoteName) && !ignoredKeys.contains(tmpAlias)) {
          if (childValue.equalsIgnoreCase(String.valueOf(1)) ||
              childValue.equalsIgnoreCase(String.valueOf(0))) {
            childValue = childValue.equalsIgnoreCase(String.valueOf(1)) ?
                "true" : "false";
          }
        }
        remoteP.put(tmpAlias, childValue);
      }
      else {
        tmpAlias = resolveReverseAlias(childName);
        if (!childName.equals(tmpAlias)) {
          if (!ignoredKeys.contains(remoteName) && !ignoredKeys.contains(tmpAlias)) {
            if (childValue.equalsIgnoreCase(String.valueOf(1)) ||
                childValue.equalsIgnoreCase(String.valueOf(0))) {
              childValue = childValue.equalsIgnoreCase(String.valueOf(1)) ?
                  "true" : "false";
            }
          }

          // A param mapped as a node name becomes a child node carrying its value in a "value"
          // param.
          MessageParams valueP = new MessageParams(tmpAlias);
          valueP.put("value", childValue);
          remoteP.addChild(valueP);
        }
      }

    }

    // children

    List children = localP.getChildren();

    for (Object o1 : children) {
      MessageParams child = (MessageParams) o1;
      MessageParams convChildP = this.toRemote(child);
      // The clone keeps a child that toRemote returned unchanged from being added as the same
      // object.
      convChildP = convChildP.clone();
      remoteP.addChild(convChildP);

    }

    return remoteP;
  }

  /**
   * Converts remote params to the local protocol.
   */
  public final MessageParams toLocal(final MessageParams remoteP) {
    String name = remoteP.getName();
    // An unmapped name returns remoteP itself.
    String tmpAlias = resolveAlias(name);
    MessageParams localP = null;

    if (!name.equals(tmpAlias)) {
      localP = new MessageParams(tmpAlias);
    }
    else {
      return remoteP;
    }
    List params = remoteP.getParams();
    for (Object param : params) {

      MessageParam p = (MessageParam) param;
      String childName = p.getName();
      String childValue = p.getValue();
      // A mapped param is renamed and its "true"/"false" becomes "1"/"0". An unmapped param keeps
      // its name and value, whereas toRemote drops it.
      String legacyAlias = resolveLegacyAlias(childName);
      if (!childName.equals(legacyAlias)) {
        childName = legacyAlias;
        if (childValue.equalsIgnoreCase("true") ||
            childValue.equalsIgnoreCase("false")) {
          childValue =  childValue.equalsIgnoreCase("true") ?
              String.valueOf(1) : String.valueOf(0);
        }
      }
      localP.put(childName, childValue);
    }

    // 此处，如果下级无子就不去动它，只有有子的进入递归
    List children = remoteP.getChildren();
    for (Object o : children) {
      MessageParams child = (MessageParams) o;
      String cname = child.getName();
      String ctmpAlias = resolveAlias(cname);
      // A child whose name is not in aliasMap is copied as is, with no recursion or conversion.
      if (!cname.equals(ctmpAlias)) {
        // 此处判定，是不是需要继续递归到下一层，如不在aliasMap，不继续递归。
        int childslen = child.getChildren().size();
        int paramslen = child.getParams().size();

        // Only mapped children that have children of their own are converted recursively; leaf
        // children take a branch by param count.
        if (childslen > 0) {
          MessageParams convChildP = this.toLocal(child);
          convChildP = convChildP.clone();
          localP.addChild(convChildP);
        }
        else {

          if (paramslen > 1) {
            // With two or more params, the child and its params are renamed and converted in
            // place, which also changes the caller's remoteP tree. Every "true"/"false" is
            // converted whether or not its name was mapped.
            child.setName(resolveAlias(cname));
            String paramCo;
            for (int i = 0; i < paramslen; i++) {
              MessageParam pp = (MessageParam) child.getParams().get(i);
              MessageParam convSingle = pp;
              convSingle.setName(resolveLegacyAlias(convSingle.getName()));
              paramCo = convSingle.getValue();
              if (paramCo.equalsIgnoreCase("true") ||
                  paramCo.equalsIgnoreCase("false")) {
                convSingle.setValue(paramCo.equalsIgnoreCase("true") ?
                                       String.valueOf(1) :
                                       String.valueOf(0));
              }

            }

            child = child.clone();
            localP.addChild(child);
          }
          else if (paramslen == 1) {
            // A single param is lifted, and its converted value becomes a child node or a flat
            // param under the local name. Example: child "b" with value="TRUE" and "b"→"bold"
            // gives param bold="1" when "b" is not a single-value key.
            MessageParam pchild = (MessageParam) child.getParams().get(0);
            String value = pchild.getValue();
            if (value.equalsIgnoreCase("true") ||
                value.equalsIgnoreCase("false")) {
              value = value.equalsIgnoreCase("true") ? String.valueOf(1) :
                  String.valueOf(0);
            }

            // The check uses the remote name cname, not the local alias.
            if (singleValueKeys.contains(cname)) {
              MessageParams valueP = new MessageParams(ctmpAlias);
              valueP.setValue(value);
              localP.addChild(valueP);
            }
            else {
              localP.put(ctmpAlias, value);
            }

          }
          else {
            // A mapped child with no params and no children is only renamed, in place on the
            // input, then cloned.
            child.setName(ctmpAlias);
            child = child.clone();
            localP.addChild(child);
          }

        }

      }
      else {

        localP.addChild(child.clone());
      }

    }

    return localP;
  }

  /**
   * Returns the alias map.
   */
  public final ConcurrentHashMap getMappings() {
    // Returns the live map, so changes through it reach toLocal and resolveAlias but not the
    // reverse maps.
    return aliasMap;
  }

  /**
   * Returns the legacy alias map.
   */
  public final ConcurrentHashMap getFieldMap() {
    return legacyAliasMap;
  }

  /**
   * Resolves an alias, or returns the name itself when unmapped.
   */
  public final String resolveAlias(final String alias) {
    // Callers detect a mapping by comparing the result with the input, so a name mapped to itself
    // behaves as unmapped.
    String tmpAlias = (String) aliasMap.get(alias);
    tmpAlias = tmpAlias != null ? tmpAlias : alias;
    return tmpAlias;
  }

  /**
   * Resolves a legacy alias, or returns the name itself when unmapped.
   */
  private String resolveLegacyAlias(final String alias) {
    String tmpAlias = (String) legacyAliasMap.get(alias);
    tmpAlias = tmpAlias != null ? tmpAlias : alias;
    return tmpAlias;
  }

  /**
   * Resolves a reverse alias, or returns the name itself when unmapped.
   */
  private String resolveReverseAlias(final String alias) {
    String tmpAlias = (String) reverseAliasMap.get(alias);
    tmpAlias = tmpAlias != null ? tmpAlias : alias;
    return tmpAlias;
  }

  /**
   * Returns the single value keys.
   */
  public final ArrayList getListKeys() {
    return singleValueKeys;
  }

  /**
   * Returns the ignored keys.
   */
  public final ArrayList getIgnoredKeys() {
    return ignoredKeys;
  }

  /**
   * Returns the remove keys.
   */
  public final ArrayList getPassthroughKeys() {
    return removeKeys;
  }

  /**
   * Copies the values of params that already exist in the destination,
   * recursing into children present on both sides.
   */
  public final MessageParams mergeInto(final MessageParams source,
                                              MessageParams destination,
                                              boolean checkRemoveNewKeys) {
    List params = source.getParams();
    for (Object param : params) {
      MessageParam p = (MessageParam) param;
      String key = p.getName();
      String value = p.getValue();
      // Only params already present in the destination are updated; new names are ignored.
      if (destination.get(key) != null) {
        destination.get(key).setValue(value);
      }
    }

    // removeKeys中的参数，目标子节点整体替换为源子节点
    if (checkRemoveNewKeys && removeKeys.contains(source.getName())) {
      // When checkRemoveNewKeys is true and the source is named in removeKeys, the destination is
      // cleared and given the source's children, and the per-child merge is skipped.
      destination.clear();
      destination.addChildren(source.getChildren());
      return destination;
    }

    List children = source.getChildren();
    for (Object o : children) {
      MessageParams child = (MessageParams) o;
      String childName = child.getName();
      // A source child with no same-named destination child is dropped, so mergeInto never adds
      // structure.
      MessageParams dchild = destination.getChild(childName);
      if (dchild != null) {
        mergeInto(child, dchild, checkRemoveNewKeys);
      }
    }

    return destination;
  }

  /**
   * Adds params and children that are missing in the destination;
   * returns whether anything was added.
   */
  private boolean mergeMissing(final MessageParams source,
                                            MessageParams destination) {
    // Becomes true once anything is added at this level or any deeper one.
    boolean expanded = false;
    try {
      List params = source.getParams();
      for (Object param : params) {
        MessageParam p = (MessageParam) param;
        String key = p.getName();
        String value = p.getValue();
        MessageParam dParam = destination.get(key);
        if (dParam == null) {
          destination.put(key, value);
          expanded = true;
        }
      }

      List children = source.getChildren();
      for (Object o : children) {
        MessageParams child = (MessageParams) o;
        String childName = child.getName();
        MessageParams dchild = destination.getChild(childName);
        if (dchild == null) {
          destination.addChild(child.clone());
          expanded = true;
        }
        else {
          boolean childExpanded = mergeMissing(child, dchild);
          if (childExpanded && !expanded) {
            expanded = true;
          }
        }
      }

      return expanded;
    }
    catch (Exception e) {
      // Entries added before the exception stay in the destination although false is returned.
      expanded = false;
    }
    return expanded;
  }

  /**
   * Adds missing defaults from the source to the destination.
   */
  protected final
      boolean mergeDefaults(final MessageParams source,
                            MessageParams destination,
                            boolean checkRemoveNewKeys) {

    // checkRemoveNewKeys is not used here.
    boolean expanded = mergeMissing(source, destination);

    return expanded;
  }

}
