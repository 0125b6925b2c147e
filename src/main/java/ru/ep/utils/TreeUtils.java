package ru.ep.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Function;

import ru.ep.utils.functional.Consumer3;
import ru.ep.utils.functional.Fn3;

/**
 * Различные методы позволяющие осуществлять операции с древовидными структурами.
 */
public class TreeUtils {

  /**
   * Скопировать дерево.
   * @param srcRoot корень источника
   * @param srcChildFunc функция получения дочерних элементов источника
   * @param destRoot корень приёмника
   * @param destChildFunc функция получения дочерних элементов приёмника
   * @param sameNodeFunc предикат определения идентичных элементов источника и приёмника
   * @param childBuilder функция построения дочерних элементов
   * @param childMover обработчик перемещения дочерних элементов
   */
  public static <FROM, TO>  void copyTree(
      FROM srcRoot,
      Function<FROM, List<FROM>> srcChildFunc,
      TO destRoot,
      Function<TO, List<TO>> destChildFunc,
      BiPredicate<FROM, TO> sameNodeFunc,
      Fn3<FROM, TO, FROM, TO> childBuilder,
      Consumer3<TO, TO, Integer> childMover,
      Consumer3<TO, FROM, TO> existNodeProcessor,
      BiConsumer<TO, TO> absentNodeProcessor
  ) {
    // Matches the destination subtree to the source. Source children are visited in order, and
    // each is paired with the first destination child that sameNodeFunc accepts. An existing pair
    // goes to existNodeProcessor. Otherwise childBuilder(srcParent, destParent, srcChild) makes
    // the node, and the pair is then positioned and walked recursively.
    List<FROM> srcChildren = srcChildFunc.apply(srcRoot);
    List<TO> destChildren = destChildFunc.apply(destRoot);
    // Counts only children that got a destination node. With source A, B, C and a null built for
    // B, A gets 0 and C gets 1.
    int index = 0;

    // словим дочерние от источника и скопируем в приемник
    for (FROM srcChild: srcChildren) {
      // This is a linear search per child. Two source children matching the same destination child
      // both map to it.
      Optional<TO> maybeDestChild = destChildren.stream()
              .filter(destCandidate -> sameNodeFunc.test(srcChild, destCandidate))
              .findFirst();

      TO foundDestChild;
      if (maybeDestChild.isPresent()) {
        foundDestChild = maybeDestChild.get();

        // старый узел
        if (existNodeProcessor != null) {
          existNodeProcessor.accept(destRoot, srcChild, foundDestChild);
        }
      } else {
        // нет в приемнике, надо создать
        foundDestChild = childBuilder.apply(srcRoot, destRoot, srcChild);
      }

      // A null from childBuilder skips this child and its whole subtree.
      if (foundDestChild != null) {
        // проинформируем о перемещении
        if (childMover != null) {
          childMover.accept(destRoot, foundDestChild, index);
        }
        // Advances before the recursion, so positions reflect the order of the source children.
        index++;

        // рекурсивно проскриним и его дочерние
        copyTree(
                srcChild,
                srcChildFunc,
                foundDestChild,
                destChildFunc,
                sameNodeFunc,
                childBuilder,
                childMover,
                existNodeProcessor,
                absentNodeProcessor);
      }
    }

    // чо есть в приемнике, но нет в источнике
    if (absentNodeProcessor != null) {
      for (TO destChild: new ArrayList<>(destChildren)) {
        if (!srcChildren.stream()
                .filter(srcCandidate -> sameNodeFunc.test(srcCandidate, destChild))
                .findFirst()
                .isPresent()) {
          absentNodeProcessor.accept(destRoot, destChild);
        }
      }
    }
  }

  /**
   * Скопировать дерево.
   * @param srcRoot корень источника
   * @param srcChildFunc функция получения дочерних элементов источника
   * @param destRoot корень приёмника
   * @param destChildFunc функция получения дочерних элементов приёмника
   * @param sameNodeFunc предикат определения идентичных элементов источника и приёмника
   * @param childBuilder функция построения дочерних элементов
   * @param childMover обработчик перемещения дочерних элементов
   */
  public static <FROM, TO> void copyTree(FROM srcRoot,
                               Function<FROM, List<FROM>> srcChildFunc,
                               TO destRoot,
                               Function<TO, List<TO>> destChildFunc,
                               BiPredicate<FROM, TO> sameNodeFunc,
                               Fn3<FROM, TO, FROM, TO> childBuilder,
                               Consumer3<TO, TO, Integer> childMover) {
    // With no processors, existing and unmatched destination nodes get no callbacks.
    copyTree(srcRoot, srcChildFunc, destRoot, destChildFunc,
            sameNodeFunc, childBuilder, childMover,
            null, null);
  }

  /**
   * Скопировать дерево.
   * @param srcRoot корень источника
   * @param srcChildFunc функция получения дочерних элементов источника
   * @param destRoot корень приёмника
   * @param destChildFunc функция получения дочерних элементов приёмника
   * @param sameNodeFunc предикат определения идентичных элементов источника и приёмника
   * @param childBuilder функция построения дочерних элементов
   */
  public static <FROM, TO> void copyTree(FROM srcRoot,
                               Function<FROM, List<FROM>> srcChildFunc,
                               TO destRoot,
                               Function<TO, List<TO>> destChildFunc,
                               BiPredicate<FROM, TO> sameNodeFunc,
                               Fn3<FROM, TO, FROM, TO> childBuilder) {
    // Positions are not reported, because childMover is null.
    copyTree(srcRoot, srcChildFunc, destRoot, destChildFunc,
            sameNodeFunc, childBuilder, null);
  }
}
