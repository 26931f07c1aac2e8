#!/usr/bin/env python3
"""Generates the ViewBinding classes (com.telrenix.photoeditor.databinding.*) from the layouts,
as Android's build does: a field per android:id in camelCase, getRoot(), inflate() and bind().
Usage: viewbinding.py <res dir> <output source dir>"""
import os, re, sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
PKG = 'com.telrenix.photoeditor'
VIEW_PKG = {'View': 'android.view'}

def camel(name, upper=False):
    parts = [p for p in re.split(r'[_\W]+', name) if p]
    s = ''.join(p[:1].upper() + p[1:] for p in parts)
    return s if upper else s[:1].lower() + s[1:]

def view_type(tag):
    return tag if '.' in tag else VIEW_PKG.get(tag, 'android.widget') + '.' + tag

def fields(el, out):
    for child in el:
        tag = child.tag
        vid = child.get(A + 'id', '')
        m = re.match(r'@\+?id/(\w+)', vid)
        if m:
            out.append((camel(m.group(1)), view_type(tag), m.group(1), False))
        fields(child, out)

def generate(path, outdir):
    name = os.path.splitext(os.path.basename(path))[0]
    root = ET.parse(path).getroot()
    cls = camel(name, True) + 'Binding'
    merge = root.tag == 'merge'
    root_type = 'android.view.View' if merge else view_type(root.tag)
    fs = []
    m = re.match(r'@\+?id/(\w+)', root.get(A + 'id', ''))
    if m and not merge:
        fs.append((camel(m.group(1)), root_type, m.group(1), 'root'))
    fields(root, fs)
    seen, uniq = set(), []
    for f in fs:
        if f[0] not in seen:
            seen.add(f[0]); uniq.append(f)
    L = ['package %s.databinding;' % PKG, '',
         '/** Generated from res/layout/%s.xml by tools/viewbinding.py. */' % os.path.basename(path),
         'public final class %s {' % cls,
         '  private final %s rootView;' % root_type]
    for fname, ftype, _, _ in uniq:
        L.append('  public final %s %s;' % (ftype, fname))
    L.append('  private %s(%s rootView%s) {' % (cls, root_type, ''.join(', %s %s' % (t, n) for n, t, _, _ in uniq)))
    L.append('    this.rootView = rootView;')
    for fname, _, _, _ in uniq:
        L.append('    this.%s = %s;' % (fname, fname))
    L.append('  }')
    L.append('  public %s getRoot() { return rootView; }' % root_type)
    if merge:
        L.append('  public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {' % cls)
        L.append('    inflater.inflate(%s.R.layout.%s, parent);' % (PKG, name))
        L.append('    return bind(parent);')
        L.append('  }')
    else:
        L.append('  public static %s inflate(android.view.LayoutInflater inflater) { return inflate(inflater, null, false); }' % cls)
        L.append('  public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {' % cls)
        L.append('    android.view.View root = inflater.inflate(%s.R.layout.%s, parent, false);' % (PKG, name))
        L.append('    if (attachToParent) parent.addView(root);')
        L.append('    return bind(root);')
        L.append('  }')
    L.append('  public static %s bind(android.view.View rootView) {' % cls)
    args = []
    for fname, ftype, rid, inc in uniq:
        if inc == 'root':
            args.append('(%s) rootView' % ftype)
        else:
            args.append('(%s) rootView.findViewById(%s.R.id.%s)' % (ftype, PKG, rid))
    L.append('    return new %s((%s) rootView%s);' % (cls, root_type, ''.join(', ' + a for a in args)))
    L.append('  }')
    L.append('}')
    with open(os.path.join(outdir, cls + '.java'), 'w') as f:
        f.write('\n'.join(L) + '\n')

res, out = sys.argv[1], sys.argv[2]
outdir = os.path.join(out, *PKG.split('.'), 'databinding')
os.makedirs(outdir, exist_ok=True)
for f in sorted(os.listdir(os.path.join(res, 'layout'))):
    if f.endswith('.xml'):
        generate(os.path.join(res, 'layout', f), outdir)
