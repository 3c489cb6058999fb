#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): compiles the app's res/ and the AARs' res/ with
Debian's aapt v1, keeping every resource id that the app's R.java gives, and puts the AARs'
classes into target/classes, where javac and the tests find them. Usage: aapt.py TARGET_DIR"""
import glob, os, re, shutil, struct, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
PKG = 'fenrivia.shabestansaze.shabestangolden'
TARGET = sys.argv[1]
AARS = os.path.join(TARGET, 'aar')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
# aapt v1 insists that attr is the package's first type, where R.java has anim. anim is compiled
# as the spare type SPARE, and the two type ids are swapped afterwards in every compiled file.
ANIM, SPARE = 0x01, 0x02
REFERENCES = (0x01, 0x02, 0x07, 0x08)  # Res_value types that hold a resource id


def read(path):
    with open(path, encoding='utf-8') as f:
        return f.read()


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


def fix_library_res(res):
    """Rewrites the three forms that aapt v1 refuses in these AARs."""
    for path in glob.glob(os.path.join(res, '**', '*.xml'), recursive=True):
        text = new = read(path)
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
            new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', new)
        else:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            write(path, new)


def r_java_ids():
    """(type, name, id) of every resource that the app's R.java names."""
    text = read(os.path.join(ROOT, 'src/main/java', PKG.replace('.', '/'), 'R.java'))
    out = []
    for block in re.finditer(r'class (\w+) \{(.*?)private \1\(\)', text, re.S):
        for name, value in re.findall(r'int (\w+)=(0x[0-9a-f]+);', block.group(2)):
            out.append((block.group(1), name, value))
    return out


def existing(res):
    """The resources that the app's res/ defines, as (type, name)."""
    found = set()
    for path in glob.glob(os.path.join(res, '*', '*')):
        kind = os.path.basename(os.path.dirname(path)).split('-')[0]
        if kind == 'values':
            for tag, name in re.findall(r'<(color|string|style|item type="\w+")\s+name="([^"]+)"', read(path)):
                found.add((tag if not tag.startswith('item') else tag[11:-1], name.replace('.', '_')))
        else:
            found.add((kind, os.path.basename(path).split('.')[0]))
    return found


def app_res():
    res = os.path.join(TARGET, 'app-res')
    shutil.rmtree(res, ignore_errors=True)
    shutil.copytree(os.path.join(ROOT, 'src/main/res'), res)
    entries = r_java_ids()
    ids = ''.join('    <item type="id" name="%s"/>\n' % n for t, n, v in entries if t == 'id')
    write(os.path.join(res, 'values', 'ids.xml'), '<resources>\n%s</resources>\n' % ids)
    have = existing(res)
    styles = {n.replace('.', '_'): n for n in re.findall(r'<style name="([^"]+)"', ''.join(
        read(p) for p in glob.glob(os.path.join(res, 'values*', '*.xml'))))}
    public = ''.join('    <public type="%s" name="%s" id="%s"/>\n' % (
        t, styles.get(n, n) if t == 'style' else n, v if t != 'anim' else '0x7f%02x%s' % (SPARE, v[6:]))
        for t, n, v in entries if (t, n) in have)
    write(os.path.join(res, 'values', 'public.xml'), '<resources>\n%s</resources>\n' % public)
    return res


def swap(ref):
    if ref >> 24 == 0x7f and (ref >> 16) & 0xff in (ANIM, SPARE):
        return ref ^ ((ANIM ^ SPARE) << 16)
    return ref


def swap_at(data, pos):
    data[pos:pos + 4] = struct.pack('<I', swap(struct.unpack_from('<I', data, pos)[0]))


def swap_value(data, pos):
    """A Res_value at pos: size u16, res0 u8, dataType u8, data u32."""
    if data[pos + 3] in REFERENCES:
        swap_at(data, pos + 4)


def swap_xml(data):
    pos = struct.unpack_from('<H', data, 2)[0]
    while pos < len(data):
        kind, head, size = struct.unpack_from('<HHI', data, pos)
        if kind == 0x0180:  # resource map: the attribute ids
            for p in range(pos + head, pos + size, 4):
                swap_at(data, p)
        elif kind == 0x0102:  # start element
            start, attr_size, count = struct.unpack_from('<HHH', data, pos + head + 8)
            for i in range(count):
                swap_value(data, pos + head + start + i * attr_size + 12)
        elif kind == 0x0104:  # CDATA
            swap_value(data, pos + head + 4)
        pos += size
    return data


def swap_table(data):
    pos = struct.unpack_from('<H', data, 2)[0]
    while pos < len(data):
        kind, head, size = struct.unpack_from('<HHI', data, pos)
        if kind == 0x0200 and struct.unpack_from('<I', data, pos + 8)[0] == 0x7f:
            types = pos + struct.unpack_from('<I', data, pos + 268)[0]  # the type-name string pool
            names = types + struct.unpack_from('<H', data, types + 2)[0]
            a, b = names + (ANIM - 1) * 4, names + (SPARE - 1) * 4
            data[a:a + 4], data[b:b + 4] = data[b:b + 4], data[a:a + 4]
            child = pos + head
            while child < pos + size:
                ckind, chead, csize = struct.unpack_from('<HHI', data, child)
                if ckind in (0x0201, 0x0202) and data[child + 8] in (ANIM, SPARE):
                    data[child + 8] ^= ANIM ^ SPARE
                if ckind == 0x0201:
                    count, entries = struct.unpack_from('<II', data, child + 12)
                    for i in range(count):
                        offset = struct.unpack_from('<I', data, child + chead + i * 4)[0]
                        if offset == 0xffffffff:
                            continue
                        entry = child + entries + offset
                        esize, flags = struct.unpack_from('<HH', data, entry)
                        if flags & 1:  # a map: parent, count, then (name, Res_value) pairs
                            swap_at(data, entry + 8)
                            for m in range(struct.unpack_from('<I', data, entry + 12)[0]):
                                swap_at(data, entry + esize + m * 12)
                                swap_value(data, entry + esize + m * 12 + 4)
                        else:
                            swap_value(data, entry + esize)
                child += csize
        pos += size
    return data


def swap_types(apk, gen):
    packed = apk + '.tmp'
    with zipfile.ZipFile(apk) as src, zipfile.ZipFile(packed, 'w') as out:
        for entry in src.infolist():
            data = src.read(entry)
            if entry.filename == 'resources.arsc':
                data = bytes(swap_table(bytearray(data)))
            elif entry.filename.endswith('.xml'):
                data = bytes(swap_xml(bytearray(data)))
            out.writestr(entry, data)
    os.replace(packed, apk)
    for path in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
        write(path, re.sub(r'0x7f0[12]([0-9a-f]{4})', lambda m: '0x%08x' % swap(int(m.group(0), 16)), read(path)))


def main():
    for aar in glob.glob(os.path.join(TARGET, 'aar-files', '*.aar')):
        lib = os.path.join(AARS, os.path.basename(aar)[:-4])
        if not os.path.isdir(lib):
            with zipfile.ZipFile(aar) as z:
                z.extractall(lib)
    libs = []
    for lib in sorted(glob.glob(os.path.join(AARS, '*'))):
        manifest = os.path.join(lib, 'AndroidManifest.xml')
        res = os.path.join(lib, 'res')
        if os.path.isdir(res) and os.listdir(res) and os.path.exists(manifest):
            fix_library_res(res)
            libs.append((re.search(r'package="([^"]+)"', read(manifest)).group(1), res))
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-S', app_res()]
    for _, res in libs:
        cmd += ['-S', res]
    cmd += ['-I', FRAMEWORK, '-J', gen, '--extra-packages', ':'.join(p for p, _ in libs),
            '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    os.remove(os.path.join(gen, PKG.replace('.', '/'), 'R.java'))
    swap_types(os.path.join(TARGET, 'resources.ap_'), gen)

    jars = glob.glob(os.path.join(AARS, '*', 'classes.jar')) + glob.glob(os.path.join(AARS, '*', 'libs', '*.jar'))
    for jar in sorted(jars):
        with zipfile.ZipFile(jar) as z:
            z.extractall(os.path.join(TARGET, 'classes'), [n for n in z.namelist() if n.endswith('.class')])
    write(os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools', 'test_config.properties'),
          'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
          % (MANIFEST, os.path.join(TARGET, 'resources.ap_'), PKG))


main()
